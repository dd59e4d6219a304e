/*
 * Serves a local file as Ktor read-channel content, taking its length and last-modified version
 * from the file and opening channels over all or part of it.
 */
package com.telvevel.server_base.server.http.content

import io.ktor.http.ContentType
import io.ktor.http.defaultForFile
import io.ktor.http.content.LastModifiedVersion
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.versions
import io.ktor.util.cio.readChannel
import io.ktor.utils.io.ByteReadChannel
import java.io.File
import java.util.Date
import kotlin.ranges.LongRange

class LocalFileContent(
    val file: File,
    override val contentType: ContentType = ContentType.defaultForFile(file)
) : OutgoingContent.ReadChannelContent() {
    init {
        // Taken once at construction, so later changes to the file's timestamp are not reflected.
        versions += LastModifiedVersion(Date(file.lastModified()))
    }

    override val contentLength: Long
        get() = file.length()

    override fun readFrom(): ByteReadChannel {
        return file.readChannel()
    }

    /**
     * LongRange.last is inclusive, matching readChannel's end argument.
     */
    override fun readFrom(range: LongRange): ByteReadChannel {
        return file.readChannel(range.first, range.last)
    }
}
