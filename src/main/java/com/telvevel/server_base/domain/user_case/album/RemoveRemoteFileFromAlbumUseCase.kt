/*
 * Unlinks files from an album and returns how many links were sent for removal. After checking
 * that the album exists, each path becomes a cross-reference only if the caller may act on it;
 * rejected paths are just logged. All kept references are deleted in one call.
 */
package com.telvevel.server_base.domain.user_case.album

import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.AlbumRepository
import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.AlbumFileCrossRef
import com.telvevel.server_base.model.isReadable

import timber.log.Timber

class RemoveRemoteFileFromAlbumUseCase(
    private val filePermissionUseCase: FilePermissionUseCase,
    private val albumRepository: AlbumRepository
) {

    suspend operator fun invoke(account: String?, albumId: Long?, paths: List<String>?): Int {
        if (account == null) throw UseCaseException("用户不存在")
        if (albumId == null) throw UseCaseException("相册不存在")
        if (paths == null) throw UseCaseException("文件不存在")
        val album = albumRepository.getAlbum(albumId)
            ?: throw UseCaseException("相册不存在")
        val refs = mutableListOf<AlbumFileCrossRef>()
        for (path in paths) {
            // Paths under "/common_share" skip the album ownership check, but every path still
            // needs read permission for the caller.
            val ref = if (!path.startsWith("/common_share") && album.owner != account) {
                Timber.tag("RemoveRFAUseCase")
                    .d("移除相册($albumId <-> $account): 非相册所有者")
                null
            } else {
                val permission = filePermissionUseCase(path, account)
                if (permission.isReadable) {
                    AlbumFileCrossRef(
                        albumId = albumId,
                        catalogPath = path,
                        owner = account
                    )
                } else {
                    Timber.tag("RemoveRFAUseCase")
                        .d("移除相册($albumId <-> $path): 没有文件权限")
                    null
                }
            }
            // A rejected path is skipped rather than failing the whole request.
            refs += ref ?: continue
        }
        albumRepository.deleteRef(refs)
        // Duplicate paths each add a reference, so they count more than once.
        return refs.size
    }

}
