package com.telvevel.server_base.domain.user_case.album

import com.telvevel.server_base.domain.repository.AlbumRepository
import com.telvevel.server_base.model.Album
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.FileEntity

/**
 * Puts a newly written file into the default albums of its space (see InitUserStoreUseCase):
 * video, gif, screen_shot, location, and a location_sub album per city under location.
 */
class AutoClassifyAlbumUseCase(private val albumRepository: AlbumRepository) {

    private suspend fun defaultAlbum(catalog: FileCatalog, space: String, name: String, subType: String) =
        albumRepository.getAlbum(catalog.owner, space, name, subType)

    suspend operator fun invoke(entity: FileEntity, catalog: FileCatalog) {
        val space = catalog.space ?: return
        val albums = mutableListOf<Album?>()
        if (entity.mimeType.startsWith("video/")) albums += defaultAlbum(catalog, space, "视频", "video")
        if (entity.mimeType == "image/gif") albums += defaultAlbum(catalog, space, "动图", "gif")
        if (catalog.path.contains("screenshot", true)) albums += defaultAlbum(catalog, space, "截屏", "screen_shot")
        val city = entity.extra.city
        val location = if (city.isNullOrEmpty()) null else defaultAlbum(catalog, space, "地点", "location")
        if (city != null && location != null) {
            albums += location
            // one location_sub album per city, beside the location album it is listed under
            albums += albumRepository.getAlbum(location.owner, location.space, city, "location_sub")
                ?: Album(owner = location.owner, space = location.space, name = city, subType = "location_sub").let {
                    it.copy(id = albumRepository.insertAlbum(it))
                }
        }
        albums.filterNotNull().forEach {
            albumRepository.insertFileToAlbum(catalog.owner, catalog.path, entity.md5, it.id, it.space)
        }
    }
}
