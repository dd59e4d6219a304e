/*
 * Adds the WebDAV verbs and the multi-status code as named members of Ktor's HttpMethod and
 * HttpStatusCode companions, and keeps one lazily built XmlMapper for WebDAV XML. Request bodies
 * are parsed through that mapper into a map, and the webdav route mounts a handler under the /dav
 * path.
 */
package com.telvevel.server_base.server.webDav

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator
import com.telvevel.server_base.server.webDav.handle.WebDavHandler

import timber.log.Timber

import io.ktor.application.ApplicationCall
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.request.receive
import io.ktor.routing.Route
import io.ktor.routing.route

import java.io.StringReader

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

internal val HttpStatusCode.Companion.multiStatus: HttpStatusCode
    get() = WebDavHttpStatusCode.INSTANCE.multiStatus

/**
 * Built on first use and then shared by every caller, so reads and writes use one configuration.
 */
internal val webDavXmlMapper: XmlMapper by lazy {
    XmlMapper().apply {
        configure(ToXmlGenerator.Feature.WRITE_XML_DECLARATION, true)
        enable(SerializationFeature.INDENT_OUTPUT)
        // Unknown elements are skipped instead of failing the read.
        disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    }
}

/**
 * 读取xml内容为Map
 */
suspend fun ApplicationCall.readXmlAsMap(): Map<String, Any> {
    val xml = kotlin.runCatching {
        receive<String>()
    }.getOrElse { "" }

    // A failed receive or parse ends in an empty map, so callers never get an exception from here.
    return kotlin.runCatching {
        webDavXmlMapper.readValue(StringReader(xml), object : TypeReference<Map<String, Any>>() {})
    }.getOrElse {
        emptyMap()
    }
}

internal fun Route.webdav(handleWebDav: WebDavHandler) {
    Timber.tag(TAG).i("add webdav route")
    // The {...} tailcard matches /dav and every path beneath it; the handler also receives the
    // prefix string.
    route("/dav{...}") {
        handleWebDav(this, "/dav")
    }
}
