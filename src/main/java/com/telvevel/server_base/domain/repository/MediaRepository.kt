/*
 * Suspending media queries for one user under a path, optionally narrowed to one album: grouped
 * records, a page of catalog entries, and the first entry and count over a list of albums.
 */
package com.telvevel.server_base.domain.repository

import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.GroupedFileRecord

interface MediaRepository {
    /** groupType 1 groups by month, any other value by year. */
    suspend fun getMediaGroup(userName: String, path: String, albumId: Long?, groupType: Int): List<GroupedFileRecord>

    suspend fun getMediaList(userName: String, path: String, albumId: Long?, offset: Int, limit: Int): List<FileCatalog>

    /**
     * The result is nullable, so callers must handle the case where no entry matches.
     */
    suspend fun recentlyFirstMedia(userName: String, path: String, albums: List<Long>): FileCatalog?

    suspend fun recentlyMediaCount(userName: String, path: String, albums: List<Long>): Int
}
