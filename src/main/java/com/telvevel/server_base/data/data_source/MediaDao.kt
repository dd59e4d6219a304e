package com.telvevel.server_base.data.data_source

import androidx.room.Dao
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.FileCatalogCount
import com.telvevel.server_base.model.GroupedFileRecord

/**
 * Images and videos of file_catalog below a path (or in an album), newest first; the overloads
 * with a user take only that owner's files. Implemented by app.dao.MediaDaoImpl.
 */
@Dao
interface MediaDao {
    /** Groups by strftime(format) of the creation date; each group carries its newest file. */
    suspend fun getMediaGroupInAlbum(path: String, albumId: Long, format: String): List<GroupedFileRecord>

    suspend fun getMediaGroupInAlbum(user: String, path: String, albumId: Long, format: String): List<GroupedFileRecord>

    suspend fun getMediaGroup(path: String, format: String): List<GroupedFileRecord>

    suspend fun getMediaGroup(user: String, path: String, format: String): List<GroupedFileRecord>

    suspend fun getMedia(path: String, offset: Int, limit: Int): List<FileCatalog>

    suspend fun getMedia(user: String, path: String, offset: Int, limit: Int): List<FileCatalog>

    suspend fun getMediaInAlbum(path: String, albumId: Long, offset: Int, limit: Int): List<FileCatalog>

    suspend fun getMediaInAlbum(user: String, path: String, albumId: Long, offset: Int, limit: Int): List<FileCatalog>

    /** The newest media file that is in none of the albums. */
    suspend fun recentlyFirstMedia(path: String, albums: List<Long>): FileCatalog?

    suspend fun recentlyFirstMedia(user: String, path: String, albums: List<Long>): FileCatalog?

    /** The count of media files that are in none of the albums. */
    suspend fun recentlyMediaCount(path: String, albums: List<Long>): FileCatalogCount?

    suspend fun recentlyMediaCount(user: String, path: String, albums: List<Long>): FileCatalogCount?
}
