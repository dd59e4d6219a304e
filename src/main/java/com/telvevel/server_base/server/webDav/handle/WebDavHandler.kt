/*
 * Answers WebDAV requests on a Ktor route by turning each HTTP method into a call on the injected
 * file use cases. Invoking the handler installs one handle block on the route. For every request,
 * that block strips the root prefix, drops any query, decodes the path, rejects ".." segments,
 * reads the user name from the principal, logs the request and then branches on the method.
 * PROPFIND goes to propFindUseCase, and MKCOL, DELETE, PUT, COPY and MOVE go to their use cases.
 * GET and HEAD read through readFileUseCase, while PROPPATCH, POST, LOCK and UNLOCK get 405. The
 * handler keeps no state of its own between requests.
 */
package com.telvevel.server_base.server.webDav.handle

import com.google.gson.Gson
import com.telvevel.protocol.model.RemoteData
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.user_case.file.operation.DeleteFileUseCase
import com.telvevel.server_base.domain.user_case.file.operation.MkdirUseCase
import com.telvevel.server_base.domain.user_case.file.operation.MoveFileUseCase
import com.telvevel.server_base.domain.user_case.file.operation.ReadFileUseCase
import com.telvevel.server_base.domain.user_case.file.operation.WriteFileUseCase
import com.telvevel.server_base.domain.user_case.remote.RemoteServerUseCase
import com.telvevel.server_base.server.http.content.LocalFileContent
import com.telvevel.server_base.server.webDav.copy
import com.telvevel.server_base.server.webDav.lock
import com.telvevel.server_base.server.webDav.mkcol
import com.telvevel.server_base.server.webDav.move
import com.telvevel.server_base.server.webDav.NoContent
import com.telvevel.server_base.server.webDav.propFind
import com.telvevel.server_base.server.webDav.propPatch
import com.telvevel.server_base.server.webDav.ResourceTypeCollection
import com.telvevel.server_base.server.webDav.unlock

import timber.log.Timber

import io.ktor.application.call
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authentication
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.decodeURLPart
import io.ktor.http.defaultForFilePath
import io.ktor.request.header
import io.ktor.request.httpMethod
import io.ktor.request.path
import io.ktor.request.receive
import io.ktor.request.uri
import io.ktor.response.header
import io.ktor.response.respond
import io.ktor.response.respondText
import io.ktor.routing.Route
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.copyTo

import java.net.URI
import java.util.Date

/**
 * Holds only its injected collaborators, so one instance can be installed on several routes with
 * different roots.
 */
class WebDavHandler(
    private val deleteFileUseCase: DeleteFileUseCase,
    private val writeFileUseCase: WriteFileUseCase,
    private val moveFileUseCase: MoveFileUseCase,
    private val mkdirUseCase: MkdirUseCase,
    private val readFileUseCase: ReadFileUseCase,
    private val propFindUseCase: PropFindUseCase,
    private val gson: Gson,
    private val remoteServer: RemoteServerUseCase
) {

    /**
     * @param root  服务基地址 (context-path)，会从请求Path中去掉
     *
     *              例：http://127.0.0.1:30001/dav/test 则 root 为 /dav
     *              webdav 协议的请求path应该为 path = /test
     */
    operator fun invoke(route: Route, root: String) = route.apply {

        // Every method shares this one block, so the path cleanup below applies to every branch
        // before dispatch.
        handle {
            //请求值初始化
            val requestUri = call.request.uri //请求URI：http://127.0.0.1:20001/dav/test
            // The root prefix is compared with the path as sent, which is decoded further down.
            val requestPath = call.request.path() //请求Path：/dav/test
            // An empty request path becomes "//". A path outside root is kept whole, and one under
            // root loses the prefix, so "/dav/test" with root "/dav" becomes "/test".
            var path = if (requestPath.isEmpty()) {
                "//"
            } else if (requestPath.startsWith(root)) {
                requestPath.substring(root.length)
            } else requestPath

            // Only a query is cut here: an encoded "%3F" in a name is decoded after the cut, and a
            // "+" stays a plus sign.
            if (path.contains("?")) {
                // split always returns at least one element, so firstOrNull is never null here;
                // "/a?b=1" gives "/a".
                path = path.split("?").firstOrNull()!!
            }
            path = path.decodeURLPart()
            // This check runs after decoding, so an encoded "%2E%2E" is caught as ".." too.
            requireNoParentSegments(path)
            val headers = call.request.headers
            val method = call.request.httpMethod
            val principal = call.authentication.principal<UserIdPrincipal>()
            // Without an authenticated principal the name falls back to the empty string, which is
            // passed unchanged to every use case below.
            val user = principal?.name ?: ""
            // The joined "path" parameters only feed the log line and are not used for dispatch.
            val fullPath: String? = call.parameters.getAll("path")?.joinToString("/")

            Timber.tag("WEBDAVUseCase").d(
                "REQ[$method]: user:$user" +
                        "\nrequestPath=$requestPath" +
                        "\npath=$path" +
                        "\nfullPath=$fullPath" +
                        "\nuri=$requestUri" +
                        "\nparam = [${
                            call.parameters.entries().joinToString { "${it.key}:${it.value.joinToString { value -> value }}"}
                        }]" +
                        "\nheader = [${
                            headers.entries().joinToString {
                                // 不记录认证凭据
                                if (it.key.equals(HttpHeaders.Authorization, ignoreCase = true)) "${it.key}:***"
                                else "${it.key}:${it.value.joinToString { value -> value }}"
                            }
                        }]"
            )

            when (method) {
                HttpMethod.propFind -> {
                    // The whole pipeline context is handed over, so the use case writes the
                    // PROPFIND response itself.
                    propFindUseCase(
                        this,
                        path,
                        user,
                    )
                }
                HttpMethod.propPatch -> {
                    call.respondText(
                        "Method Not Allowed",
                        status = HttpStatusCode.MethodNotAllowed
                    )
                }
                HttpMethod.mkcol -> {
                    // The 201 is sent only if mkdir returns without throwing.
                    mkdirUseCase.invoke(user, path)
                    call.respondText("", status = HttpStatusCode.Created)
                }
                HttpMethod.Get, HttpMethod.Head -> {

                    // The block returns its receiver, so file is the object the use case resolves
                    // for this user and path.
                    val file = readFileUseCase(user, path) { this }

                    // These properties only decide the body below. A directory reports the current
                    // time as its modification date, and a missing file gives an empty map.
                    val propsInfo: Map<String, Any?> = when {
                        //目录
                        file.isDirectory -> mapOf(
                            "displayname" to file.name,
                            "getcontentlength" to file.length(),
                            "getcontenttype" to "httpd/unix-directory",
                            "getlastmodified" to Date(),
                            "resourcetype" to ResourceTypeCollection.INSTANCE
                        )

                        //文件
                        file.exists() -> mapOf(
                            "displayname" to file.name,
                            "getcontentlength" to file.length(),
                            "getcontenttype" to ContentType.defaultForFilePath(file.name)
                                .toString(),
                            "getlastmodified" to file.lastModified(),
                            "resourcetype" to null
                        )

                        //空对象(不存在该文件)
                        else -> mapOf()
                    }

                    // Only a directory yields NoContent. A missing file also falls to the else
                    // branch, and its content is built by a second readFileUseCase call.
                    val content = when {
                        //目录
                        propsInfo["resourcetype"] == ResourceTypeCollection.INSTANCE -> NoContent.INSTANCE

                        //文件
                        else -> {
                            readFileUseCase(user, path) {
                                LocalFileContent(this)
                            }
                        }
                    }

                    // Cache-Control is added for both GET and HEAD, directories included.
                    call.response.headers.append(HttpHeaders.CacheControl, "public")
                    // HEAD always gets NoContent, so no file body is streamed for it.
                    call.respond(
                        if (method != HttpMethod.Get) NoContent.INSTANCE else content
                    )

                }
                HttpMethod.Post -> {
                    call.respondText(
                        "Method Not Allowed",
                        status = HttpStatusCode.MethodNotAllowed
                    )
                }
                HttpMethod.Delete -> {

                    // The single path is wrapped in an array, the form deleteFileUseCase takes;
                    // the 204 follows only if it returns without throwing.
                    deleteFileUseCase.invoke(user, arrayOf(path))
                    call.respondText("", status = HttpStatusCode.NoContent)

                }
                HttpMethod.Put -> {

                    // Each upload option is read from the query string first and from a header
                    // with the same name second.
                    val conflict =
                        call.request.queryParameters["conflict_rule"] ?: call.request.header("conflict_rule")
                    val albumId = call.request.queryParameters["album_id"] ?: call.request.header("album_id")
                    val fileMd5 = call.request.queryParameters["file_md5"] ?: call.request.header("file_md5")
                    val fileCreateTime = call.request.queryParameters["file_create_time"] ?: call.request.header("file_create_time")

                    try {
                        // A missing or non-numeric conflict_rule becomes 0, so "abc" gives 0. A
                        // non-numeric album_id or file_create_time becomes null, and file_md5 is
                        // passed through as text.
                        val record = writeFileUseCase(
                            user,
                            path,
                            conflict?.toIntOrNull() ?: 0,
                            albumId?.toLongOrNull(),
                            fileMd5,
                            fileCreateTime?.toLongOrNull()
                        ) {
                            // The request body is streamed into the target file, which is closed
                            // (all written) before the md5 is read.
                            outputStream().use { call.receive<ByteReadChannel>().copyTo(it) }
                        }
                        // On success the body is the record wrapped in RemoteData and serialised
                        // to JSON with the injected Gson, sent with 201.
                        call.respondText(
                            gson.toJson(
                                RemoteData.success(record)
                            ),
                            status = HttpStatusCode.Created
                        )
                    } catch (e: Exception) {
                        // Any failure, including one while copying the body, is answered with a 500,
                        // code 20002 and the UseCaseException message, or the generic text otherwise.
                        call.response.status(HttpStatusCode.InternalServerError)
                        call.respond(RemoteData.failedWithNothing(
                            20002,
                            (e as? UseCaseException)?.msg ?: "上传失败"
                        ))
                    }

                }
                HttpMethod.copy, HttpMethod.move -> {

                    val dest = headers[HttpHeaders.Destination]
                        ?: throw IllegalStateException("Destination not provided")
                    // A Destination that is not a valid URI makes the URI constructor throw before
                    // anything is moved.
                    val uri = URI(dest)
                    // A missing Overwrite header counts as "T", and any value other than "T" or
                    // "F" is rejected.
                    val overwrite = headers[HttpHeaders.Overwrite] ?: "T"
                    if (overwrite != "T" && overwrite != "F") throw IllegalStateException(
                        "Invalid Overwrite"
                    )


                    // java.net.URI returns this path already percent-decoded, so destPath goes
                    // through the same root stripping as the source path but not decodeURLPart.
                    val destUriPath = uri.path
                        ?: throw IllegalStateException("Invalid Destination")
                    val destPath = if (destUriPath.startsWith(root)) {
                        destUriPath.substring(root.length)
                    } else destUriPath
                    // The destination gets the same ".." check as the source, so neither side can
                    // climb out through parent segments.
                    requireNoParentSegments(destPath)

                    // COPY and MOVE share moveFileUseCase and differ only in the flag: false for
                    // COPY, true for MOVE.
                    if (method == HttpMethod.copy) {
                        moveFileUseCase(user, path, destPath, false)
                    } else {
                        moveFileUseCase(user, path, destPath, true)
                    }

                    // Location echoes the Destination exactly as sent, host and root prefix
                    // included.
                    call.response.header("Location", uri.toString())
                    call.respondText("", status = HttpStatusCode.Created)

                }
                // Lock requests are refused outright, and neither method appears in the Allow list
                // sent for OPTIONS.
                HttpMethod.lock, HttpMethod.unlock -> {
                    call.respondText(
                        "Method Not Allowed",
                        status = HttpStatusCode.MethodNotAllowed
                    )
                }
                HttpMethod.Options -> {
                    // OPTIONS names the WebDAV class and the methods answered here, with an empty body.
                    call.response.header("DAV", "1")
                    // The list leaves out PROPPATCH, POST, LOCK and UNLOCK, matching the branches
                    // that answer 405.
                    call.response.header(HttpHeaders.Allow, "OPTIONS, GET, HEAD, PUT, DELETE, MKCOL, COPY, MOVE, PROPFIND")
                    call.respondText("", status = HttpStatusCode.OK)
                }
                else -> call.respondText(
                    "Method Not Allowed",
                    status = HttpStatusCode.MethodNotAllowed
                )
            }
        }
    }

    /**
     * Throws IllegalStateException when any segment is exactly "..", so the request stops before
     * any use case runs.
     */
    private fun requireNoParentSegments(path: String) {
        // Both slash kinds split the path, so "/a/../b" and "a\..\b" are rejected, while a name
        // such as "a..b" is allowed.
        if (path.split('/', '\\').any { it == ".." }) {
            throw IllegalStateException("Invalid path")
        }
    }

}
