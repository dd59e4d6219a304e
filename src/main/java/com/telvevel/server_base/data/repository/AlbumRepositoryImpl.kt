/*
 * Implements album storage on top of the Room album DAO, covering albums and the cross-reference
 * rows that link catalog files to albums. Lookups by directory send the shared directory to
 * separate common-share queries that take no user id. Those lookups also strip leading and
 * trailing slashes from the path before querying. The other methods pass their arguments straight
 * through to the DAO and return its results.
 */
package com.telvevel.server_base.data.repository

import com.telvevel.server_base.data.data_source.AlbumDao
import com.telvevel.server_base.data.data_source.AppDataBase
import com.telvevel.server_base.data.data_source.MediaDao
import com.telvevel.server_base.domain.repository.AlbumRepository
import com.telvevel.server_base.model.Album
import com.telvevel.server_base.model.AlbumExtra
import com.telvevel.server_base.model.AlbumFileCrossRef
import com.telvevel.server_base.model.AlbumKey

class AlbumRepositoryImpl(dataBase: AppDataBase): AlbumRepository {
    /**
     * Matched exactly against dirPath, so only this exact string selects the common-share queries,
     * and any other spelling, such as one with a trailing slash, goes to the per-user queries.
     */
    private val commonSharePath = "/common_share"

    private val mediaDao: MediaDao = dataBase.mediaDao()
    private val albumDao: AlbumDao = dataBase.albumDao()

    override suspend fun getAlbum(albumId: Long): Album? {
        return albumDao.getAlbum(albumId)
    }

    /**
     * For example, "/common_share" is queried as "common_share" and the userId is ignored, while
     * "/photos/" for a given user is queried as "photos" together with that user's id.
     */
    override suspend fun getAlbum(userId: String, dirPath: String, albumName: String, subType: String): Album? {
        return if (dirPath == commonSharePath){
            albumDao.getCommonShareAlbum(dirPath.trim('/'), albumName, subType)
        }else{
            albumDao.getAlbum(userId, dirPath.trim('/'), albumName, subType)
        }
    }

    override suspend fun getAllAlbum(userId: String, dirPath: String): List<AlbumExtra> {
        return if (dirPath == commonSharePath){
            albumDao.getAllCommonShareAlbum(dirPath.trim('/'))
        }else{
            albumDao.getAllAlbum(userId, dirPath.trim('/'))
        }
    }

    override suspend fun insertAlbum(albums: List<Album>) {
        albumDao.insert(albums)
    }

    override suspend fun insertAlbum(album: Album): Long {
        return albumDao.insert(album)
    }

    override suspend fun deleteAlbum(albumId: Long) {
        // Deletes through a key object built from the id alone, so the caller does not need the
        // full Album.
        albumDao.delete(AlbumKey(albumId))
    }

    override suspend fun updateAlbum(album: Album) {
        albumDao.update(album)
    }

    override suspend fun getAlbumRef(albumId: Long): List<AlbumFileCrossRef> {
        return albumDao.getCrossRefByAlbum(albumId)
    }

    override suspend fun getAlbumRefByFile(path: String): List<AlbumFileCrossRef> {
        return albumDao.getCrossRefByPath(path)
    }

    override suspend fun getAlbumRefByFile(paths: Array<String>): List<AlbumFileCrossRef> {
        return albumDao.getCrossRefByPath(paths)
    }

    override suspend fun getAlbumRef(albumId: Long, path: String): AlbumFileCrossRef? {

        return albumDao.getCrossRefByInfo(albumId, path)
    }

    override suspend fun deleteRef(refs: List<AlbumFileCrossRef>) {
        albumDao.deleteCrossRef(refs)
    }

    override suspend fun insertFileToAlbum(
        userId: String,
        path: String,
        md5: String,
        albumId: Long,
        space: String
    ): Long {
        // Links one file to an album by path and md5, recording the owning user and the album
        // space, and returns the DAO's insert result.
        val ref = AlbumFileCrossRef(
            albumId = albumId,
            catalogPath = path,
            fileMd5 = md5,
            owner = userId,
            albumSpace = space
        )
        return albumDao.insertCrossRef(ref)
    }

    override suspend fun insertFileToAlbum(refs: List<AlbumFileCrossRef>) {
        albumDao.insertAllCrossRef(refs)
    }
}
