package com.telvevel.server_base.server.webDav

import b0.b_2

import com.telvevel.server_base.server.webDav.handle.WebDavHandler

import d0.c0_2
import d0.d0_2
import d0.g_2
import d0.i_2

import timber.log.Timber

import io.ktor.application.ApplicationCall
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.request.receive
import io.ktor.routing.Route
import io.ktor.routing.route

import java.io.StringReader

import z0.d_2
import z0.e_2

const val TAG = "WebDav_UseCase"

internal val HttpMethod.Companion.propFind: HttpMethod
    get() = WebDavHttpMethod.propFind

internal val HttpMethod.Companion.copy: HttpMethod
    get() = WebDavHttpMethod.copy

internal val HttpMethod.Companion.move: HttpMethod
    get() = WebDavHttpMethod.move

internal val HttpMethod.Companion.mkcol: HttpMethod
    get() = WebDavHttpMethod.mkcol

internal val HttpMethod.Companion.lock: HttpMethod
    get() = WebDavHttpMethod.lock

internal val HttpMethod.Companion.unlock: HttpMethod
    get() = WebDavHttpMethod.unlock

internal val HttpMethod.Companion.propPatch: HttpMethod
    get() = WebDavHttpMethod.propPatch

internal val HttpStatusCode.multiStatus: HttpStatusCode
    get() = WebDavHttpStatusCode.multiStatus

/**
 * Built once on first use and shared by every request; the flags below are set before any caller
 * can see it.
 */
internal val webDavXmlMapper: e_2 by lazy {
    e_2().apply {
        // enable WRITE_XML_DECLARATION on the generator factory
        val factory = c as d_2
        factory.p = c1.a_2.a_3.WRITE_XML_DECLARATION.d or factory.p

        // enable INDENT_OUTPUT on the serialization config
        val serializationConfig = i
        val oldSerializationFeatures = serializationConfig.o
        val serializationFeatures = oldSerializationFeatures or d0_2.INDENT_OUTPUT.d
        // The config is swapped for a new instance rather than changed in place; when the bit was
        // already set, the existing one is kept.
        i = if (serializationFeatures != oldSerializationFeatures) {
            c0_2(
                serializationConfig,
                serializationConfig.c,
                serializationFeatures,
                serializationConfig.p,
                serializationConfig.q,
                serializationConfig.r,
                serializationConfig.s
            )
        } else {
            serializationConfig
        }

        // disable FAIL_ON_UNKNOWN_PROPERTIES on the deserialization config
        val deserializationConfig = l
        val oldDeserializationFeatures = deserializationConfig.r
        // inv() clears only this bit and keeps every other deserialization feature as it was.
        val deserializationFeatures = oldDeserializationFeatures and i_2.FAIL_ON_UNKNOWN_PROPERTIES.d.inv()
        l = if (deserializationFeatures != oldDeserializationFeatures) {
            g_2(
                deserializationConfig,
                deserializationConfig.c,
                deserializationFeatures,
                deserializationConfig.s,
                deserializationConfig.t,
                deserializationConfig.u,
                deserializationConfig.v
            )
        } else {
            deserializationConfig
        }
    }
}

/**
 * 读取xml内容为Map
 */
suspend fun ApplicationCall.readXmlAsMap(): Map<String, Any> {
    // An unreadable body becomes an empty string, and empty or malformed XML becomes an empty map,
    // so this never throws for bad input.
    val xml = kotlin.runCatching {
        receive<String>()
    }.getOrElse { "" }

    return kotlin.runCatching {
        webDavXmlMapper.l(StringReader(xml), object : b_2<Map<String, Any>>() {})
    }.getOrElse {
        emptyMap()
    }
}

internal fun Route.webdav(handleWebDav: WebDavHandler) {
    Timber.tag(TAG).i("add webdav route")
    // The tailcard matches /dav and every path beneath it; the prefix passed to the handler must
    // stay the same.
    route("/dav{...}") {
        handleWebDav("/dav")
    }
}
