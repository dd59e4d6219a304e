/*
 * Serves media grouping, paging and recent-media lookups by choosing between two DAO overloads on
 * each call. When the path equals the shared folder path exactly, the user name is left out of the
 * query; for any other path it is passed along. The only state is the DAO and that fixed path.
 */
package com.telvevel.server_base.data.repository

import com.telvevel.server_base.data.data_source.AppDataBase
import com.telvevel.server_base.domain.repository.MediaRepository
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.GroupedFileRecord

class MediaRepositoryImpl(
    dataBase: AppDataBase
) : MediaRepository {
    private val dao = dataBase.mediaDao()
    /**
     * Matched by exact string equality, so a subpath such as "/common_share/x" or a trailing slash
     * takes the per-user branch.
     */
    private val commonSharePath = "/common_share"

    override suspend fun getMediaGroup(userName :String, path: String, albumId: Long?, groupType: Int): List<GroupedFileRecord> {
        // groupType 1 groups by month, anything else by year
        val format =
            if (groupType == 1) "%Y-%m" else "%Y"
        // A non-null album id picks the album-restricted query, and the grouping pattern is passed
        // to the DAO unchanged.
        return if (albumId != null) {
            if (path == commonSharePath) {
                dao.getMediaGroupInAlbum(path, albumId, format)
            } else {
                dao.getMediaGroupInAlbum(userName, path, albumId, format)
            }
        } else {
            if (path == commonSharePath) {
                dao.getMediaGroup(path, format)
            } else {
                dao.getMediaGroup(userName, path, format)
            }
        }
    }

    /**
     * Offset and limit go to the DAO untouched, so any paging arithmetic is left to the caller.
     */
    override suspend fun getMediaList(userName: String, path: String, albumId: Long?, offset: Int, limit: Int): List<FileCatalog> {
        return if (albumId == null)
            if (path == commonSharePath) {
                dao.getMedia(path, offset, limit)
            } else {
                dao.getMedia(userName, path, offset, limit)
            }
        else if (path == commonSharePath) {
            // For the shared folder, the album query is narrowed by album and path, without the user.
            dao.getMediaInAlbum(path, albumId, offset, limit)
        } else {
            dao.getMediaInAlbum(userName, path, albumId, offset, limit)
        }
    }

    override suspend fun recentlyFirstMedia(userName: String, path: String, albums: List<Long>): FileCatalog? {
        return if (path == commonSharePath) dao.recentlyFirstMedia(path, albums) else dao.recentlyFirstMedia(
            userName,
            path,
            albums
        )
    }

    /**
     * A null row from the DAO yields 0 rather than an error.
     */
    override suspend fun recentlyMediaCount(userName: String, path: String, albums: List<Long>): Int {
        return (if (path == commonSharePath) dao.recentlyMediaCount(path, albums) else dao.recentlyMediaCount(
            userName,
            path,
            albums
        ))?.count ?: 0
    }
}
