/*
 * Deletes a user's album after checking that both arguments are present and that the stored
 * album's owner equals the user name, then removes any references to it.
 */
package com.telvevel.server_base.domain.user_case.album

import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.AlbumRepository
import timber.log.Timber

class DeleteAlbumUseCase(
    private val albumRepository: AlbumRepository
) {
    suspend operator fun invoke(userName: String?, id: Long?) {
        if (userName == null) {
            throw UseCaseException("用户不存在")
        }
        if (id == null) {
            throw UseCaseException("相册不存在")
        }
        val album = albumRepository.getAlbum(id)
        // A missing album and one owned by someone else raise the same exception and message, so
        // callers cannot tell the two apart.
        if (album == null || album.owner != userName) {
            Timber.tag("DeleteAlbumUseCase").d("相册不存在(user:$userName, id:$id)")
            throw UseCaseException("相册不存在")
        }
        albumRepository.deleteAlbum(id)
        // Remove any remaining references to the deleted album
        albumRepository.getAlbumRef(id).takeIf { it.isNotEmpty() }?.let { refs ->
            albumRepository.deleteRef(refs)
        }
    }
}
