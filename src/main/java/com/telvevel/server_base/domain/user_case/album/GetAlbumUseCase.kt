/*
 * Builds the list of albums returned for one user's space. invoke checks the user and store, then
 * swaps in the admin account when the store is "common_share". It loads album records, drops
 * excluded ids, and maps each one to a RemoteAlbum with at most one cover file. Albums of subType
 * "location_sub" are nested under each "location" album. When requested, a recent-media album with
 * id -1 goes first, and errors from the query are logged and rethrown as UseCaseException.
 */
package com.telvevel.server_base.domain.user_case.album

import com.telvevel.protocol.model.response.RemoteAlbum
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.AlbumRepository
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.domain.repository.MediaRepository
import com.telvevel.server_base.domain.user_case.file.entity.GetFileEntityUseCase
import com.telvevel.server_base.domain.user_case.user.GetUserStoreUseCase
import com.telvevel.server_base.model.AlbumExtra

import timber.log.Timber

class GetAlbumUseCase(
    private val albumRepository: AlbumRepository,
    private val fileRepository: FileRepository,
    private val mediaRepository: MediaRepository,
    private val getFileEntityUseCase: GetFileEntityUseCase,
    private val getUserStoreUseCase: GetUserStoreUseCase,
) {
    /**
     * Returns null when the record has no album, so mapNotNull in invoke drops that record; the
     * cover list stays empty when catalogPath is null or its catalog lookup finds nothing.
     */
    private suspend fun AlbumExtra.map(): RemoteAlbum? {
        val files = this.catalogPath?.let {
            fileRepository
                .getFileCatalogByPath(it)
                ?.let {
                    getFileEntityUseCase.map(it)
                }?.let { listOf(it) }
        } ?: emptyList()

        return this.album?.let {
            RemoteAlbum(
                id = it.id,
                owner = it.owner,
                space = it.space,
                name = it.name,
                subType = it.subType,
                list = files.toMutableList(),
                count = this.count,
            )
        }
    }

    suspend operator fun invoke(
        user: String?,
        store: String?,
        excludeDefaults: List<Long>?,
        containRecently: Boolean
    ): List<RemoteAlbum> {
        if (user == null) throw UseCaseException("用户不存在")
        if (store == null) throw UseCaseException("空间不存在")
        // userName, not user, drives every repository query below, while the log line still prints
        // the caller's user.
        var userName = user
        // The shared space is looked up under the admin's account
        if (store == "common_share") {
            userName = getUserStoreUseCase.getAdminUserStore()?.user?.account ?: throw UseCaseException("用户不存在")
        }
        try {
            Timber.tag("GetAlbumUseCase").i(
                "获取相册参数: user:$user, space:$store, exclude:${excludeDefaults?.joinToString { it.toString() }}, containRecently:$containRecently"
            )
            val allBeforeGroup =
                albumRepository.getAllAlbum(userName, store).filter {
                    // A null excludeDefaults excludes nothing; otherwise a record is dropped when
                    // its album id is in the list.
                    !(excludeDefaults != null && it.album?.id in excludeDefaults)
                }.mapNotNull {
                    it.map()
                }.toMutableList()
            // Removing these first means location_sub albums show up only nested: [location, sub
            // A, sub B, other] becomes [location{subAlbum=[A, B]}, other].
            val categoryGroup = allBeforeGroup.filter { it.subType == "location_sub" }
            allBeforeGroup.removeAll(categoryGroup)
            val all = allBeforeGroup.map {
                if (it.subType == "location")
                    it.copy(
                        subAlbum = categoryGroup.toMutableList()
                    )
                else it
            }.toMutableList()

            // The recent album counts media and picks a cover under "/" plus the store name, so
            // store "photos" queries "/photos", with the same excluded ids as above.
            if (containRecently) {
                val count = mediaRepository.recentlyMediaCount(
                    userName,
                    "/$store",
                    excludeDefaults ?: emptyList()
                )
                val cover = mediaRepository
                    .recentlyFirstMedia(
                        userName,
                        "/$store",
                        excludeDefaults ?: emptyList()
                    )
                    ?.let {
                        getFileEntityUseCase.map(it)
                    }
                    ?.let {
                        listOf(it)
                    } ?: emptyList()
                val recently =
                    RemoteAlbum(
                        id = -1L,
                        owner = userName,
                        space = store,
                        name = "照片库",
                        count = count,
                        list = cover.toMutableList(),
                    )
                // Index 0 puts the recent album ahead of every real album.
                all.add(
                    0,
                    recently
                )
            }
            Timber.tag("GetAlbumUseCase").i("获取相册: \n${
                all.joinToString("\n") { "$it" }
            }")
            return all

        } catch (e: Exception) {
            Timber.tag("GetAlbumUseCase").e(e, "查询相册错误")
            throw UseCaseException("查询错误")
        }
    }
}
