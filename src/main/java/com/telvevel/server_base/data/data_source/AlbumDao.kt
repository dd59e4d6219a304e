package com.telvevel.server_base.data.data_source

import androidx.room.Dao
import com.telvevel.server_base.model.Album
import com.telvevel.server_base.model.AlbumExtra
import com.telvevel.server_base.model.AlbumFileCrossRef
import com.telvevel.server_base.model.AlbumKey

/** Albums and their file refs; implemented by app.dao.AlbumDaoImpl, which holds the SQL. */
@Dao
interface AlbumDao {
    /** Insert or ignore: -1 when the album exists. */
    suspend fun insert(album: Album): Long

    suspend fun insert(albums: List<Album>)

    suspend fun delete(vararg keys: AlbumKey)

    /** Insert or replace. */
    suspend fun insertCrossRef(ref: AlbumFileCrossRef): Long

    suspend fun insertAllCrossRef(refs: List<AlbumFileCrossRef>)

    /** Matched by album_id and catalog_path. */
    suspend fun deleteCrossRef(refs: List<AlbumFileCrossRef>)

    suspend fun getCrossRefByAlbum(albumId: Long): List<AlbumFileCrossRef>

    suspend fun getCrossRefByPath(catalogPath: String): List<AlbumFileCrossRef>

    suspend fun getCrossRefByPath(catalogPaths: Array<String>): List<AlbumFileCrossRef>

    suspend fun getAlbumDetail(albumId: Long): AlbumExtra?

    /** The owner's albums of a space, each with its count of refs in that space. */
    suspend fun getAllAlbum(owner: String, space: String): List<AlbumExtra>

    suspend fun getAlbum(albumId: Long): Album?

    suspend fun getAlbum(owner: String, space: String, name: String, subType: String): Album?

    suspend fun getCrossRefByInfo(albumId: Long, catalogPath: String): AlbumFileCrossRef?

    suspend fun update(album: Album)

    /** As getAlbum, of any owner. */
    suspend fun getCommonShareAlbum(space: String, name: String, subType: String): Album?

    /** As getAllAlbum, of any owner. */
    suspend fun getAllCommonShareAlbum(space: String): List<AlbumExtra>
}
