/*
 * Looks up stored file records by md5 and joins a catalog entry with its record into a RemoteFile
 * whose download and thumbnail URLs point at this device's HTTP port. map returns null whenever
 * the catalog's md5 has no record.
 */
package com.telvevel.server_base.domain.user_case.file.entity

import com.telvevel.base.util.time.formatTime
import com.telvevel.protocol.model.response.RemoteFile
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.FileEntity
import com.telvevel.server_base.server.port.PortDispatcher

class GetFileEntityUseCase(
    private val fileRepository: FileRepository,
    private val dispatcher: PortDispatcher
) {
    suspend operator fun invoke(md5: String): FileEntity? {
        return fileRepository.getFileRecord(md5)
    }

    suspend fun map(catalog: FileCatalog): RemoteFile? {
        val fileEntity = fileRepository.getFileRecord(catalog.fileMd5) ?: return null
        val url = "http://${dispatcher.localIp.value}:${dispatcher.getUsedPort(PortDispatcher.HTTP_PORT)}"
        // The record's own time wins over the catalog creation time, and the formatted string is
        // split on dashes into year, month and day, where any missing or non-numeric part becomes
        // -1.
        val ymd = (fileEntity.extra.time ?: catalog.createTime).formatTime().split("-")
        return RemoteFile(
            ymd.getOrNull(0)?.toIntOrNull() ?: -1,
            ymd.getOrNull(1)?.toIntOrNull() ?: -1,
            ymd.getOrNull(2)?.toIntOrNull() ?: -1,
            catalog.name,
            catalog.path,
            fileEntity.md5,
            "$url${catalog.path}",
            "$url${catalog.path}${if (fileEntity.mimeType.contains("gif")) "" else "_thumb_"}",
            fileEntity.size,
            catalog.updateTime,
            fileEntity.mimeType,
            extra = fileEntity.extra
        )
    }
}
