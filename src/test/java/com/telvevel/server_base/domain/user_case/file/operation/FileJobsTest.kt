/*
 * Drives file operations on a signed-up Nas: mkdir, write, media info, read, move or copy, and
 * delete, each checked against the disk and against fileRepo and albumRepo. Content is stored once
 * under its md5 in a directory for its mime type. Each user path is a catalog row that points to
 * that md5, so two paths with the same bytes share one stored file until both are deleted. Write
 * also makes a thumbnail and files screenshots into the screen_shot album. Refusals come back as
 * UseCaseException messages read through failure.
 */
package com.telvevel.server_base.domain.user_case.file.operation

import android.app.Application
import android.media.MediaMetadataRetriever
import android.webkit.MimeTypeMap
import com.telvevel.server_base.domain.user_case.Nas
import com.telvevel.server_base.domain.user_case.failure
import com.telvevel.server_base.domain.user_case.png
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileJobsTest {
    private val nas = Nas().signUp()
    /**
     * One 64×48 image is shared by the tests, so every write of it has the same md5.
     */
    private val image = png(64, 48)

    @Test
    fun mkdir() = runBlocking {
        // Creates both missing levels; folder paths in the catalog end with a slash.
        nas.mkdir()("bob", "/share_bob/a/b/")
        val a = nas.fileRepo.getFileCatalogByPath("/share_bob/a/")!!
        // dirPath is the parent folder with its trailing slash, and dirDepth counts the segments
        // in it. So /share_bob/a/ has depth 1, and /share_bob/sub/b.png further down has depth 2.
        assertEquals("/share_bob/" to 1, a.dirPath to a.dirDepth)
        assertEquals(listOf("/share_bob/a/b/"), nas.fileRepo.listFileCatalogByPath(a).map { it.path })
        assertEquals("没有写入权限", failure { nas.mkdir()("bob", "/share_alice/x/") })
    }

    @Test
    fun writeChecksTheMd5IndexesMakesAThumbnailAndClassifies() = runBlocking {
        // Named like a screenshot; the album check below expects it in screen_shot.
        val record = nas.put("bob", "/share_bob/Screenshot_1.png", image)
        val stored = File(record.entity.path)
        assertArrayEquals(image, stored.readBytes())
        // The stored file is named by its content md5 plus the extension, in the directory for its
        // mime type, not by the user's path.
        assertEquals(File(nas.shareRoot().getDirByMimeType("image"), "${record.entity.md5}.png"), stored)
        assertTrue(File(record.entity.thumbnailPath).length() > 0)
        assertEquals("image/png", record.entity.mimeType)
        with(nas.fileRepo.getFileCatalogByPath("/share_bob/Screenshot_1.png")!!) {
            // The catalog row keeps the name without its extension, the parent folder, and the md5
            // that links it to the stored file.
            assertEquals(listOf("Screenshot_1", "/share_bob/", record.entity.md5), listOf(name, dirPath, fileMd5))
        }
        assertEquals(listOf("/share_bob/Screenshot_1.png"), nas.albumRepo.getAlbumRef(nas.album("bob", "screen_shot").album!!.id).map { it.catalogPath })
        // rule 2 keeps the first and stores the second under a new name
        assertEquals("/share_bob/Screenshot_1(0).png", nas.put("bob", "/share_bob/Screenshot_1.png", image, rule = 2).catalog.path)
        // An md5 that does not match the bytes is rejected as a corrupt upload, and the next line
        // shows that no catalog row is left behind.
        assertEquals("文件已损坏，请重新上传", failure { nas.put("bob", "/share_bob/bad.png", image, md5 = "0".repeat(32)) })
        assertNull(nas.fileRepo.getFileCatalogByPath("/share_bob/bad.png"))
        assertEquals("没有写入权限", failure { nas.put("bob", "/share_alice/x.png", image) })
    }

    @Test
    fun mediaInfoReadsImageSizeVideoLocationAndTellsWaveFromWebp() = runBlocking {
        val jpg = File(nas.context.cacheDir, "a.jpg")
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpg)
        with(nas.mediaInfo()(jpg)) { assertEquals(64 to 48, imageWidth to imageHeight) }
        // These mappings make the extension lookups for mp4 and wav succeed in the test
        // environment.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("wav", "audio/x-wav")
        val video = File(nas.context.cacheDir, "v.mp4").apply { writeBytes(ByteArray(16)) }
        ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4")
        // The location string gives latitude, then longitude, then a closing slash; the assert
        // checks the two parsed doubles.
        ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, MediaMetadataRetriever.METADATA_KEY_LOCATION, "+37.5090-122.2606/")
        with(nas.mediaInfo()(video)) { assertEquals(37.509 to -122.2606, latitude to longitude) }
        // The bytes are a RIFF header with WAVE at offset 8, a layout webp shares except that it
        // has WEBP there. The expected realMimeType is audio/wav, not the audio/x-wav given as
        // metadata.
        val wave = File(nas.context.cacheDir, "w.wav").apply { writeBytes("RIFF\u0000\u0000\u0000\u0000WAVEfmt ".toByteArray()) }
        ShadowMediaMetadataRetriever.addMetadata(wave.absolutePath, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/x-wav")
        assertEquals("audio/wav", nas.mediaInfo()(wave).realMimeType)
    }

    @Test
    fun read() = runBlocking {
        val record = nas.put("bob", "/share_bob/a.png", image)
        assertArrayEquals(image, nas.read("bob", "/share_bob/a.png") { readBytes() })
        // The _thumb_ suffix makes read open the thumbnail instead of the content, and the block
        // receives the File itself.
        assertEquals(File(record.entity.thumbnailPath), nas.read("bob", "/share_bob/a.png_thumb_") { this })
        // nobody has no account, no space and no grant, so the read is refused.
        assertEquals("没有读取权限", failure { nas.read("nobody", "/share_bob/a.png") { } })
    }

    @Test
    fun moveOrCopyAndMoveManyIntoADir() = runBlocking {
        val move = MoveFileUseCase(nas.permission(), nas.mkdir(), nas.fileRepo)
        nas.put("bob", "/share_bob/a.png", image)
        nas.put("bob", "/share_bob/c.png", png(8, 8))
        nas.put("bob", "/share_bob/plain", png(7, 7))
        // false keeps the source, so this is a copy into a sub/ folder that did not exist before;
        // a.png is still there afterwards.
        move("bob", "/share_bob/a.png", "/share_bob/sub/b.png", false)
        val copy = nas.fileRepo.getFileCatalogByPath("/share_bob/sub/b.png")!!
        assertEquals(listOf("b", "/share_bob/sub/", 2), listOf(copy.name, copy.dirPath, copy.dirDepth))
        assertNotNull(nas.fileRepo.getFileCatalogByPath("/share_bob/a.png"))
        // true moves the file, so the source row is gone afterwards.
        move("bob", "/share_bob/sub/b.png", "/share_bob/a2.png", true)
        assertNull(nas.fileRepo.getFileCatalogByPath("/share_bob/sub/b.png"))
        // a.png already exists in dst, so the moved one becomes a(1).png
        nas.put("bob", "/share_bob/dst/a.png", png(9, 9))
        // All three files count, and plain keeps its extension-less name.
        assertEquals(3, move.moveMultiFileToDir("bob", listOf("/share_bob/a.png", "/share_bob/c.png", "/share_bob/plain"), "/share_bob/dst", true))
        // Sorted so the check does not depend on listing order.
        assertEquals(listOf("/share_bob/dst/a(1).png", "/share_bob/dst/a.png", "/share_bob/dst/c.png", "/share_bob/dst/plain"),
            nas.fileRepo.listFileCatalogByPath(nas.fileRepo.getFileCatalogByPath("/share_bob/dst/")!!).map { it.path }.sorted())
        assertNull(nas.fileRepo.getFileCatalogByPath("/share_bob/a.png"))
        assertEquals("没有写入权限", failure { move("bob", "/share_bob/c.png", "/share_alice/c.png", false) })
    }

    @Test
    fun delete() = runBlocking {
        val delete = DeleteFileUseCase(nas.permission(), nas.fileRepo, nas.albumRepo)
        val record = nas.put("bob", "/share_bob/Screenshot_1.png", image)
        nas.put("bob", "/share_bob/copy.png", image)
        // copy.png has the same bytes and md5 as Screenshot_1.png, so deleting it leaves the
        // shared stored file in place.
        delete("bob", arrayOf("/share_bob/copy.png"))
        assertTrue(File(record.entity.path).exists()) // still referenced by Screenshot_1.png
        // alice2 has no account, so the delete is refused with the no-delete-permission message.
        assertEquals("没有删除权限", failure { delete("alice2", arrayOf("/share_bob/Screenshot_1.png")) })
        delete("bob", arrayOf("/share_bob/Screenshot_1.png"))
        assertNull(nas.fileRepo.getFileCatalogByPath("/share_bob/Screenshot_1.png"))
        // Once the last path to that md5 is gone, the stored file, the file record and the album
        // links are all removed.
        assertFalse(File(record.entity.path).exists())
        assertNull(nas.fileRepo.getFileRecord(record.entity.md5))
        assertTrue(nas.albumRepo.getAlbumRefByFile("/share_bob/Screenshot_1.png").isEmpty())
        nas.put("bob", "/share_bob/x.png", png(5, 5))
        nas.put("bob", "/share_bob/y.png", png(6, 6))
        nas.mkdir()("bob", "/share_bob/dir/")
        // a folder among several paths is left alone, like the user's missing rights
        assertEquals(2, delete("bob", arrayOf("/share_bob/x.png", "/share_bob/y.png", "/share_alice/", "/share_bob/dir/")))
        assertNotNull(nas.fileRepo.getFileCatalogByPath("/share_bob/dir/"))
    }
}
