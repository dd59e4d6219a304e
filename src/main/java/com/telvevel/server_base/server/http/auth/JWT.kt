/*
 * Installs a Ktor JWT provider driven by a NasJWT: the token is taken from the request and checked
 * by NasJWT's verifier for signature and claims, then accepted only if NasJWT still holds its
 * identity.
 */
package com.telvevel.server_base.server.http.auth

import io.ktor.auth.Authentication
import io.ktor.http.auth.parseAuthorizationHeader
import io.ktor.request.authorization
import io.ktor.request.header
import io.ktor.auth.jwt.jwt

fun Authentication.Configuration.nasJwt(nasJWT: NasJWT) {
    jwt {
        realm = NasJWT.realm

        // The token may come from the Authorization header, a "token" header or a "token" query parameter
        authHeader { call ->
            val jwtToken = call.request.authorization()
                ?: call.request.header("token")
                ?: call.request.queryParameters["token"]
                ?: ""
            // Bare tokens get the Bearer prefix so that parsing yields a bearer credential.
            parseAuthorizationHeader(if (jwtToken.isNotEmpty() && !jwtToken.startsWith("Bearer ")) {
                "Bearer $jwtToken"
            } else jwtToken)
        }

        verifier(nasJWT.verifier)
        validate {
            nasJWT.verify(it)
        }
    }
}
