/*
 * Declares album storage: albums looked up by id or by owner, directory, name and sub type, plus
 * AlbumFileCrossRef rows that tie files to albums.
 */
package com.telvevel.server_base.domain.repository

import com.telvevel.server_base.model.Album
import com.telvevel.server_base.model.AlbumExtra
import com.telvevel.server_base.model.AlbumFileCrossRef

interface AlbumRepository {
    suspend fun getAlbum(albumId: Long): Album?

    suspend fun getAlbum(userId: String, dirPath: String, albumName: String, subType: String): Album?

    suspend fun getAllAlbum(userId: String, dirPath: String): List<AlbumExtra>

    suspend fun insertAlbum(albums: List<Album>)

    /** -1 when an album of the same owner, space, name and sub type exists. */
    suspend fun insertAlbum(album: Album): Long

    suspend fun deleteAlbum(albumId: Long)

    suspend fun updateAlbum(album: Album)

    suspend fun getAlbumRef(albumId: Long): List<AlbumFileCrossRef>

    /**
     * Finds the album refs of one file by its path; the array overload does this for many paths at
     * once.
     */
    suspend fun getAlbumRefByFile(path: String): List<AlbumFileCrossRef>

    suspend fun getAlbumRefByFile(paths: Array<String>): List<AlbumFileCrossRef>

    suspend fun getAlbumRef(albumId: Long, path: String): AlbumFileCrossRef?

    suspend fun deleteRef(refs: List<AlbumFileCrossRef>)

    /**
     * Adds one file to an album from its owner, path, md5 and space; the list overload takes
     * ready-made refs.
     */
    suspend fun insertFileToAlbum(userId: String, path: String, md5: String, albumId: Long, space: String): Long

    suspend fun insertFileToAlbum(refs: List<AlbumFileCrossRef>)
}
