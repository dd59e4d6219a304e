/*
 * Tests the album use cases on a Nas where alice is the admin and bob a member. It covers
 * creating, renaming and deleting albums, adding and removing files by catalog path, and
 * classification by city. Files are written with Nas.put first, and results are read back through
 * GetAlbumUseCase or albumRepo.
 */
package com.telvevel.server_base.domain.user_case.album

import android.app.Application
import com.telvevel.protocol.model.response.CommonExtraInfo
import com.telvevel.server_base.domain.user_case.Nas
import com.telvevel.server_base.domain.user_case.failure
import com.telvevel.server_base.domain.user_case.png
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlbumJobsTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts from a freshly
     * signed-up Nas.
     */
    private val nas = Nas().signUp()
    private fun getAlbums() = GetAlbumUseCase(nas.albumRepo, nas.fileRepo, nas.mediaRepo, nas.entity(), nas.userStore())

    @Test
    fun createRenameAndDelete() = runBlocking {
        val post = PostAlbumUseCase(nas.userStore(), nas.albumRepo)
        // A null id creates an album; passing created.id on the next line renames that same album
        // instead.
        val created = post(null, "bob", "share_bob", "Trip")
        assertEquals("Trip2", post(created.id, "bob", "share_bob", "Trip2").name)
        assertEquals("相册已存在", failure { post(null, "bob", "share_bob", "Trip2") })
        assertEquals("相册所属空间不能为空", failure { post(null, "bob", "elsewhere", "X") })
        // An album in common_share is owned by alice, the admin, even though bob asked for it.
        assertEquals("alice", post(null, "bob", "common_share", "Shared").owner)
        assertTrue(getAlbums()("bob", "share_bob", null, false).any { it.id == created.id && it.name == "Trip2" })
        // carol owns no album with this id, so the delete is refused with the album-not-found
        // message and the album is still there for the next line.
        assertEquals("相册不存在", failure { DeleteAlbumUseCase(nas.albumRepo)("carol", created.id) })
        DeleteAlbumUseCase(nas.albumRepo)("bob", created.id)
        assertNull(nas.albumRepo.getAlbum(created.id))
    }

    @Test
    fun addAndRemoveFiles() = runBlocking {
        nas.put("bob", "/share_bob/a.png", png(10, 10))
        nas.put("bob", "/share_bob/b.png", png(11, 11))
        nas.put("alice", "/share_alice/c.png", png(12, 12))
        val album = PostAlbumUseCase(nas.userStore(), nas.albumRepo)(null, "bob", "share_bob", "Trip")
        val add = AddRemoteFileToAlbumUseCase(nas.permission(), nas.albumRepo, nas.fileRepo)
        // c.png is in alice's space, where bob has no access, so only two of the three paths are
        // added.
        assertEquals(2, add("bob", album.id, arrayListOf("/share_bob/a.png", "/share_bob/b.png", "/share_alice/c.png")))
        val listed = getAlbums()("bob", "share_bob", null, true)
        assertEquals(2, listed.first { it.id == album.id }.count)
        // Id -1 is the photo library entry, listed first when the last argument is true. Its count
        // of 2 is bob's two images, not alice's c.png.
        assertEquals(-1L to 2, listed.first().id to listed.first().count) // the photo library comes first
        val remove = RemoveRemoteFileFromAlbumUseCase(nas.permission(), nas.albumRepo)
        assertEquals(1, remove("bob", album.id, listOf("/share_bob/a.png")))
        assertEquals(listOf("/share_bob/b.png"), nas.albumRepo.getAlbumRef(album.id).map { it.catalogPath })
    }

    @Test
    fun autoClassifyPutsAFileWithACityUnderLocation() = runBlocking {
        val record = nas.put("bob", "/share_bob/a.png", png(10, 10))
        // The city is set on a copy of the entity, so classification sees it even though the image
        // carries no location.
        AutoClassifyAlbumUseCase(nas.albumRepo)(record.entity.copy(extra = CommonExtraInfo(city = "Hangzhou")), record.catalog)
        val location = getAlbums()("bob", "share_bob", null, false).first { it.subType == "location" }
        assertEquals(1, location.count)
        assertEquals(listOf("Hangzhou" to 1), location.subAlbum!!.map { it.name to it.count })
    }
}
