package com.telvevel.server_base.server.webDav.handle

import com.fasterxml.jackson.databind.PropertyName
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.isReadable
import com.telvevel.server_base.server.webDav.ResourceTypeCollection
import com.telvevel.server_base.server.webDav.WebDavProps
import com.telvevel.server_base.server.webDav.multiStatus
import com.telvevel.server_base.server.webDav.readXmlAsMap
import com.telvevel.server_base.server.webDav.webDavXmlMapper
import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.decodeURLPart
import io.ktor.http.encodeURLPath
import io.ktor.http.toHttpDate
import io.ktor.http.withCharset
import io.ktor.request.header
import io.ktor.request.path
import io.ktor.response.respondText
import io.ktor.util.date.GMTDate
import io.ktor.util.pipeline.PipelineContext

/**
 * PROPFIND on a WebDAV path: answers 207 multistatus with the catalog entry of the path and, unless
 * Depth is 0, the entries directly below it that the user may read.
 */
class PropFindUseCase(
    private val filePermissionUseCase: FilePermissionUseCase,
    private val fileRepository: FileRepository
) {
    suspend operator fun invoke(context: PipelineContext<Unit, ApplicationCall>, path: String, user: String) {
        val call = context.call
        // Depth 0 is the path alone; 1 and infinity (also when absent) list one level.
        val depth = call.request.header(HttpHeaders.Depth)?.trim()
        // A <prop> body names the properties wanted; allprop, propname or no body gives them all.
        val wanted = (call.readXmlAsMap()["prop"] as? Map<*, *>)?.keys
        // The request path less the WebDAV path is the context path (/dav) the hrefs start with.
        val root = call.request.path().decodeURLPart().removeSuffix(path)
        val dirPath = path.trimEnd('/') + "/"
        // The root has no catalog row; its children are the rows at depth 0.
        val target = if (dirPath == "/") FileCatalog(path = "/", dirDepth = -1)
        else fileRepository.getFileCatalogByPath(path) ?: fileRepository.getFileCatalogByPath(dirPath)
        if (target == null || !filePermissionUseCase(target.path, user).isReadable) {
            call.respondText("Not Found", status = HttpStatusCode.NotFound)
            return
        }
        val children = if (depth == "0" || !target.isDir) emptyList()
        else fileRepository.listFileCatalogByPath(target).filter { filePermissionUseCase(it.path, user).isReadable }

        val responses = (listOf(target) + children).map { catalog ->
            val modified = GMTDate(catalog.updateTime).toHttpDate()
            val props = mapOf(
                WebDavProps.displayname to catalog.name,
                WebDavProps.getcontentlength to
                        if (catalog.isDir) 0L else fileRepository.getFileRecord(catalog.fileMd5)?.size ?: 0L,
                WebDavProps.getcontenttype to if (catalog.isDir) "httpd/unix-directory" else catalog.mimeType,
                WebDavProps.getetag to catalog.fileMd5.takeIf { it.isNotEmpty() }?.let { "\"$it\"" },
                WebDavProps.getlastmodified to modified,
                WebDavProps.lastmodified to modified,
                WebDavProps.owner to catalog.owner,
                WebDavProps.resourcetype to if (catalog.isDir) ResourceTypeCollection.INSTANCE else null
            )
            mapOf(
                "href" to (root + catalog.path).encodeURLPath(),
                "propstat" to mapOf(
                    "prop" to if (wanted == null) props else props.filterKeys { it in wanted },
                    "status" to "HTTP/1.1 200 OK"
                )
            )
        }
        call.respondText(
            webDavXmlMapper.writer().withRootName(PropertyName.construct("multistatus", "DAV:"))
                .writeValueAsString(mapOf("response" to responses)),
            ContentType.Text.Xml.withCharset(Charsets.UTF_8),
            HttpStatusCode.multiStatus
        )
    }
}
