/*
 * Runs each repository against a database from AppComponentModule that is closed after every test.
 * The tests check inserts, replacements, uniqueness, and the grouped and paged media queries. The
 * media helper builds FileCatalog rows with a creation date, and each test then reads the rows
 * back through the repository calls under test.
 */
package com.telvevel.server_base.data.repository

import com.telvevel.protocol.model.StoreUser
import com.telvevel.protocol.model.response.CommonExtraInfo
import com.telvevel.server_base.di.AppComponentModule
import com.telvevel.server_base.model.Album
import com.telvevel.server_base.model.DirAuth
import com.telvevel.server_base.model.FileAuth
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.FileEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.Instant

/** The repositories over the database as the program builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RepositoryTest {
    /**
     * A database is opened for each test instance and closed by close after each test.
     */
    private val db = AppComponentModule().provideDatabase(RuntimeEnvironment.getApplication())

    @After
    fun close() = db.close()

    /**
     * 04:00 UTC keeps the calendar date the same in every zone from UTC-4 to UTC+14; for example,
     * 2024-03-01T04:00Z is 12:00 on 1 March at UTC+8.
     */
    private fun at(date: String) = Instant.parse("${date}T04:00:00Z").toEpochMilli()

    /**
     * Only path, owner, name, mime type and the two times are set, and name is the part after the
     * last slash, such as a.jpg from /share_u/a.jpg.
     */
    private fun media(path: String, created: String, mime: String = "image/jpeg", owner: String = "u") =
        FileCatalog(path = path, owner = owner, name = path.substringAfterLast('/'), mimeType = mime,
            createTime = at(created), updateTime = at("2025-06-01"))

    @Test
    fun storesAndReadsUsersAndTheirStores() = runBlocking {
        val users = UserRepositoryImpl(db)
        val stores = UserStoreRepositoryImpl(db)
        users.createUser(StoreUser(account = "admin", isAdmin = true))
        // createUser returns the row id, which the replacing call below reuses.
        val id = users.createUser(StoreUser(account = "u", phone = "1"))
        // storing a user again replaces the row
        users.createUser(StoreUser(id = id, account = "u", phone = "2", createTime = 5))

        // The replace kept the count at 2, and getUser returns exactly the replaced row, with
        // phone 2 and createTime 5.
        assertEquals(2, users.getUserCount())
        assertEquals("admin", users.getAdminUser()?.account)
        assertEquals(StoreUser(id = id, account = "u", phone = "2", createTime = 5), users.getUser("u"))
        assertNull(users.getUser("nobody"))
        assertEquals("2", stores.getUserStore("u")?.user?.phone)
        assertEquals("admin", stores.getAdminUserStore()?.user?.account)
        // The flow's first emission holds both users' stores, admin first.
        assertEquals(listOf("admin", "u"), stores.getAllUserStoreFlow().first().map { it.user.account })
    }

    @Test
    fun listsAlbumsWithTheCountOfTheirFiles() = runBlocking {
        val albums = AlbumRepositoryImpl(db)
        // insertAlbum returns the new row id, which serves as the album id below.
        val trip = albums.insertAlbum(Album(owner = "u", space = "share_u", name = "trip"))
        albums.insertAlbum(Album(owner = "u", space = "share_u", name = "empty"))
        // owner, space, name and sub type are unique
        assertEquals(-1L, albums.insertAlbum(Album(owner = "u", space = "share_u", name = "trip")))
        // Only trip gets a file, so the listing should show a count of 1 for trip and 0 for empty.
        albums.insertFileToAlbum("u", "/share_u/a.jpg", "m1", trip, "share_u")

        val all = albums.getAllAlbum("u", "share_u").associateBy { it.album?.name }
        assertEquals(1, all["trip"]?.count)
        // An album in the listing carries a catalog path from its files, here its only file.
        assertEquals("/share_u/a.jpg", all["trip"]?.catalogPath)
        assertEquals(0, all["empty"]?.count)
        assertEquals("m1", albums.getAlbumRef(trip, "/share_u/a.jpg")?.fileMd5)
    }

    @Test
    fun findsAFileCatalogByPathAndByMd5() = runBlocking {
        val files = FileRepositoryImpl(db)
        val extra = CommonExtraInfo(time = 7, latitude = 1.5, realMimeType = "image/jpeg", orientation = 90, hasAudio = false)
        val entity = FileEntity(md5 = "m1", path = "/root/entity/m1.jpeg", size = 3, mimeType = "image/jpeg", extra = extra)
        files.insertFileEntity(entity)
        val catalog = media("/share_u/a.jpg", "2024-01-02").copy(fileMd5 = "m1", dirPath = "/share_u/", dirDepth = 1)
        // The catalog links to the entity through fileMd5 m1, which the MD5 lookups below search
        // by.
        files.insertFileCatalog(catalog)

        assertEquals(entity, files.getFileRecord("m1"))
        assertEquals(catalog, files.getFileCatalogByPath("/share_u/a.jpg"))
        assertEquals(listOf(catalog), files.getFileCatalogByMd5("m1"))
        assertEquals(1, files.getFileCatalogCountByMd5("m1")?.count)
    }

    @Test
    fun groupsMediaByMonthAndYearAndPagesThem() = runBlocking {
        val files = FileRepositoryImpl(db)
        val mediaRepository = MediaRepositoryImpl(db)
        // u has five rows and v has one. e.txt is text/plain and counts in no group, and f.jpg
        // belongs to another owner, so u's media are a, b, c and d.
        files.insertAllFileCatalog(listOf(
            media("/share_u/a.jpg", "2023-01-10"), media("/share_u/b.mp4", "2023-02-05", "video/mp4"),
            media("/share_u/c.jpg", "2023-02-20"), media("/share_u/d.jpg", "2024-03-01"),
            media("/share_u/e.txt", "2024-03-01", "text/plain"), media("/share_v/f.jpg", "2024-03-01", owner = "v"),
        ))
        val album = AlbumRepositoryImpl(db).insertAlbum(Album(owner = "u", space = "share_u", name = "feb"))
        // b.mp4 goes into album feb with an empty md5.
        AlbumRepositoryImpl(db).insertFileToAlbum("u", "/share_u/b.mp4", "", album, "share_u")

        // groups by the creation date, newest first, each carrying its newest file
        val months = mediaRepository.getMediaGroup("u", "/share_u", null, 1)
        // The last argument picks the grouping, as the two calls show: 1 gives yyyy-MM months and
        // 0 gives yyyy years.
        assertEquals(listOf("2024-03" to 1, "2023-02" to 2, "2023-01" to 1), months.map { it.formatDate to it.itemCount })
        // Of February's two files, c.jpg from the 20th is newer than b.mp4 from the 5th.
        assertEquals("/share_u/c.jpg", months[1].catalog.path)
        val years = mediaRepository.getMediaGroup("u", "/share_u", null, 0)
        assertEquals(listOf("2024" to 1, "2023" to 3), years.map { it.formatDate to it.itemCount })
        // With an album id, only that album's file counts, so February holds one item and carries
        // the album id.
        val inAlbum = mediaRepository.getMediaGroup("u", "/share_u", album, 1).single()
        assertEquals(Triple("2023-02", 1, album), Triple(inAlbum.formatDate, inAlbum.itemCount, inAlbum.albumId))

        // The arguments 1 and 2 act as offset and count over u's media newest first (d, c, b, a),
        // so skipping one and taking two gives c and b.
        assertEquals(listOf("/share_u/c.jpg", "/share_u/b.mp4"), mediaRepository.getMediaList("u", "/share_u", null, 1, 2).map { it.path })
        // With the album, offset 0 and count 10, only b.mp4 comes back.
        assertEquals(listOf("/share_u/b.mp4"), mediaRepository.getMediaList("u", "/share_u", album, 0, 10).map { it.path })
        // u's album lists nothing of the shared folder
        assertEquals(emptyList<String>(), mediaRepository.getMediaList("v", "/common_share", album, 0, 10).map { it.path })
        // With feb in the album list, the count for u's share is expected to be 3.
        assertEquals(3, mediaRepository.recentlyMediaCount("u", "/share_u", listOf(album)))
    }

    @Test
    fun addsAndReadsAnAuthGrant() = runBlocking {
        val auth = AuthRepositoryImpl(db)
        auth.addAuth(DirAuth("u", "admin", "/root/share_admin/docs", "/share_admin/docs", FileAuth.READ.name))
        // a second grant for the same user and path replaces the first
        auth.addAuth(DirAuth("u", "admin", "/root/share_admin/docs", "/share_admin/docs", FileAuth.WRITE.name))

        // getAuth looks up by user and real path, and it returns the WRITE grant that replaced
        // READ.
        assertEquals(FileAuth.WRITE.name, auth.getAuth("u", "/root/share_admin/docs")?.auth)
        assertEquals(listOf("u"), auth.getAllAuthFlow().first().map { it.user })
        // After the replacement only one grant remains for the path.
        assertEquals(1, auth.getPathAuth("/root/share_admin/docs").size)
    }
}
