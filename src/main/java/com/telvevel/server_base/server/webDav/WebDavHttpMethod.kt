package com.telvevel.server_base.server.webDav

import io.ktor.http.HttpMethod

/** The WebDAV request methods that Ktor's HttpMethod does not define. */
object WebDavHttpMethod {
    val propFind = HttpMethod("PROPFIND")
    val propPatch = HttpMethod("PROPPATCH")
    val mkcol = HttpMethod("MKCOL")
    val copy = HttpMethod("COPY")
    val move = HttpMethod("MOVE")
    val lock = HttpMethod("LOCK")
    val unlock = HttpMethod("UNLOCK")
}
