/*
 * Checks the user, album and path list, and keeps only the paths the permission check finds
 * readable. It then loads their catalog rows, drops folders and rows outside the sharing rule, and
 * stores one album link per remaining file.
 */
package com.telvevel.server_base.domain.user_case.album

import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.AlbumRepository
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.AlbumFileCrossRef
import com.telvevel.server_base.model.isReadable

/**
 * Links stored files that the user can read to an album, and returns how many were linked.
 */
class AddRemoteFileToAlbumUseCase(
    private val filePermissionUseCase: FilePermissionUseCase,
    private val albumRepository: AlbumRepository,
    private val fileRepository: FileRepository
) {
    /**
     * Any null argument throws UseCaseException before a lookup is made, and an unknown album id
     * throws too.
     */
    suspend operator fun invoke(userId: String?, albumId: Long?, paths: ArrayList<String>?): Int {
        if (userId == null) throw UseCaseException("用户不存在")
        if (albumId == null) throw UseCaseException("相册不存在")
        if (paths == null) throw UseCaseException("文件不存在")
        val album = albumRepository.getAlbum(albumId) ?: throw UseCaseException("相册不存在")
        // as in WriteFileUseCase: shared files or albums, or the user's own album
        val refs = fileRepository.getFileCatalogByPath(
            paths.filter { filePermissionUseCase(it, userId).isReadable }.toTypedArray()
        ).filter {
            // A file passes if it lies under /common_share, if the album is the user's own, or if
            // the album is in the common_share space.
            !it.isDir && (it.path.startsWith("/common_share") || album.owner == userId || album.space == "common_share")
        }.map {
            AlbumFileCrossRef(albumId = album.id, catalogPath = it.path, fileMd5 = it.fileMd5, owner = userId, albumSpace = album.space)
        }
        albumRepository.insertFileToAlbum(refs)
        // The count is of the links built; for example, three paths with one folder and one
        // unreadable path give 1.
        return refs.size
    }
}
