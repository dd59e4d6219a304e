/*
 * Creates a new album or renames an existing one and returns the result as a RemoteAlbum. invoke
 * checks the caller and name, resolves the owner (the admin account for the "common_share" space,
 * the caller otherwise), then calls createAlbum when no id is given and updateAlbum otherwise.
 * Every rejection is raised as a UseCaseException.
 */
package com.telvevel.server_base.domain.user_case.album

import com.telvevel.protocol.model.response.RemoteAlbum
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.AlbumRepository
import com.telvevel.server_base.domain.user_case.user.GetUserStoreUseCase
import com.telvevel.server_base.model.Album

class PostAlbumUseCase(
    private val getUserStoreUseCase: GetUserStoreUseCase,
    private val albumRepository: AlbumRepository
) {

    /**
     * Inserts a new album after validating the space and rejecting a duplicate, and returns the id
     * assigned by the repository.
     */
    private suspend fun createAlbum(
        account: String?,
        space: String?,
        name: String?
    ): RemoteAlbum {
        if (account == null) throw UseCaseException("用户不存在")
        val checkedName = name
            ?: throw UseCaseException("相册名称不能为空")
        // Only the common share space or "share_*" spaces are accepted
        val checkedSpace = space?.takeIf {
            when {
                it == "common_share" -> true
                // For example "share_team" splits into ["share", "team"] and passes, while "share"
                // alone (one part), "private" or a null space ends in the exception.
                it.split("_").let { info ->
                    info.size >= 2 && info[0] == "share"
                } -> true
                else -> false
            }
        } ?: throw UseCaseException("相册所属空间不能为空")
        val owner = if (space != "common_share") {
            account
        } else {
            getUserStoreUseCase.getAdminUserStore()?.user?.account
                ?: throw UseCaseException("用户不存在")
        }
        // Any existing album with the same owner, space and name rejects the request, so names are
        // unique per owner and space.
        if (albumRepository.getAlbum(owner, checkedSpace, checkedName, "") != null) {
            throw UseCaseException("相册已存在")
        }
        val id = albumRepository.insertAlbum(
            album = Album(
                owner = owner,
                space = checkedSpace,
                name = checkedName
            )
        )
        return RemoteAlbum(
            id = id,
            owner = owner,
            space = checkedSpace,
            name = checkedName
        )
    }

    /**
     * Only the name changes; owner and space in the result come from the stored album.
     */
    private suspend fun updateAlbum(id: Long, account: String?, name: String?): RemoteAlbum {
        if (account == null) throw UseCaseException("用户不存在")
        val checkedName = name
            ?: throw UseCaseException("相册名称不能为空")
        val album = albumRepository.getAlbum(id)
            ?: throw UseCaseException("相册不存在")
        // An album owned by another account raises the same error as a missing one.
        if (album.owner != account) throw UseCaseException("相册不存在")
        albumRepository.updateAlbum(album.copy(name = checkedName))
        return RemoteAlbum(
            id = album.id,
            owner = album.owner,
            space = album.space,
            name = checkedName
        )
    }

    suspend operator fun invoke(id: Long?, account: String?, space: String?, name: String?): RemoteAlbum {
        if (account == null) throw UseCaseException("用户不存在")
        name
            ?: throw UseCaseException("相册名称不能为空")
        // The resolved owner, not the raw account, is passed on, so an update sent with space
        // "common_share" is checked against the admin account.
        val owner = if (space != "common_share") {
            account
        } else {
            getUserStoreUseCase.getAdminUserStore()?.user?.account
                ?: throw UseCaseException("用户不存在")
        }
        // A null id means creation; for an update, space matters only for resolving the owner.
        return if (id == null) createAlbum(owner, space, name) else updateAlbum(id, owner, name)
    }

}
