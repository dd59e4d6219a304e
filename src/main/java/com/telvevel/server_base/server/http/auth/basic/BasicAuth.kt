/*
 * Registers a Basic authentication provider that finds the user store by the supplied name and
 * accepts only when that user's account equals the name and the stored password matches md5 of the
 * lowercased password.
 */
package com.telvevel.server_base.server.http.auth.basic

import com.telvevel.base.util.encrypt.md5
import com.telvevel.server_base.domain.user_case.user.GetUserStoreUseCase
import io.ktor.auth.Authentication
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.basic
import java.security.MessageDigest

fun Authentication.Configuration.basic(getUserStoreUseCase: GetUserStoreUseCase) {
    basic {
        realm = "FXwA6Fvkmt3pjUCD"

        validate { credential ->
            val userId = credential.name
            val password = credential.password

            // A missing store or user yields null, which rejects the request.
            getUserStoreUseCase.getUserStore(userId)?.user?.let { user ->
                if (user.account == userId && passwordMatches(user.password, md5(password.lowercase()))) {
                    UserIdPrincipal(userId)
                } else
                    null
            }
        }
    }
}

/**
 * A null stored password never matches; otherwise the UTF-8 bytes are compared with
 * MessageDigest.isEqual.
 */
private fun passwordMatches(stored: String?, given: String): Boolean =
    stored != null && MessageDigest.isEqual(stored.toByteArray(Charsets.UTF_8), given.toByteArray(Charsets.UTF_8))
