/*
 * Sets up a newly registered user's storage and default albums. It first creates the user's share
 * folder, its MobileBackup subfolder and the common share folder through MkdirUseCase. It then
 * inserts one album per default entry into the user's own space, and admins also get the same set
 * in common_share. Folder creation runs first, so if it fails, no albums are inserted.
 */
package com.telvevel.server_base.domain.user_case.user

import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.AlbumRepository
import com.telvevel.server_base.domain.user_case.file.operation.MkdirUseCase
import com.telvevel.server_base.model.Album
import timber.log.Timber

class InitUserStoreUseCase(
    private val mkdirUseCase: MkdirUseCase,
    private val albumRepository: AlbumRepository
) {
    suspend operator fun invoke(user: String, isAdmin: Boolean) {

        suspend fun initUserSpace() {
            try {
                mkdirUseCase(user, path = "/share_${user}/", true)
                mkdirUseCase(user, "/share_${user}/MobileBackup/", true)
                mkdirUseCase(user, "/common_share/", true)
                Timber.tag("InitUserUseCase")
                    .d("用户注册，执行初始化，创建文件夹: \n                |/share_${user}/\n                |/share_${user}/MobileBackup/\n                |/common_share/\n            ".trimMargin())
            } catch (e: Exception) {
                throw UseCaseException(msg = "创建用户空间失败")
            }
        }

        initUserSpace()

        suspend fun initAlbum() {
            // Each entry is "name|subType", so "视频|video" gives name 视频 and subType video.
            val albumDefault = listOf<String>(
                "视频|video",
                "地点|location",
                "截屏|screen_shot",
                "动图|gif"
            )

            val baseAlbum = mutableListOf<Album>()

            albumDefault.forEach {
                baseAlbum.add(
                    Album(
                        owner = user,
                        space = "share_${user}",
                        name = it.split("|")[0],
                        subType = it.split("|")[1]
                    )
                )
            }

            // Admins get the four defaults a second time in the common_share space, so eight
            // albums are inserted instead of four.
            if (isAdmin) {
                albumDefault.forEach {
                    baseAlbum.add(
                        Album(
                            owner = user,
                            space = "common_share",
                            name = it.split("|")[0],
                            subType = it.split("|")[1]
                        )
                    )
                }
            }

            // All albums go to the repository in one insertAlbum call, after the list is fully
            // built.
            albumRepository.insertAlbum(albums = baseAlbum)
        }

        initAlbum()
    }
}
