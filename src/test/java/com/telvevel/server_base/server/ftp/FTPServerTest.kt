/*
 * Drives FTPServer over loopback with an Apache Commons FTPClient. One server is kept in the
 * companion object. The first @Before builds it, every test shares it, and @AfterClass stops it.
 * Tests log in as bob or alice through the ftp helper and then check the effect in the share
 * directories on disk.
 */
package com.telvevel.server_base.server.ftp

import android.app.Application
import com.telvevel.server_base.domain.user_case.Nas
import com.telvevel.server_base.domain.user_case.grantAllFilesAccess
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** FTPServer on loopback, built as AppComponent builds it; alice (the admin) and bob are stored users. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FTPServerTest {
    companion object {
        /**
         * Stays null until the first test starts it. The null check in start keeps later tests
         * from building a second server.
         */
        private var server: FTPServer? = null
        private lateinit var root: File

        @AfterClass
        @JvmStatic
        fun stop() {
            server?.stopService()
        }
    }

    @Before
    fun start() {
        grantAllFilesAccess()
        // Access is granted for every test, but the setup below runs once per class.
        if (server != null) return
        System.setProperty("nas.server.host", "127.0.0.1")
        val nas = Nas().signUp()
        // Waits up to 10 s until both stored users are in the store, before any login is tried.
        runBlocking { withTimeout(10_000) { nas.paths.store.first { it.size == 2 } } }
        root = File(nas.paths.shareRootPath)
        listOf("share_alice", "share_bob", "common_avatar").forEach { File(root, it).mkdirs() }
        server = FTPServer(CoroutineScope(Dispatchers.IO), nas.paths, nas.ports, nas.permission()).apply {
            prepare()
            // Waits up to 10 s for port to turn non-zero. The helper connects to that value.
            runBlocking { withTimeout(10_000) { port.first { it != 0 } } }
        }
    }

    /** Runs block in a session of user, logged in with password or failing when the login is refused. */
    private fun <T> ftp(user: String = "bob", password: String = "Pw", block: FTPClient.() -> T): T =
        FTPClient().run {
            connectTimeout = 5_000
            defaultTimeout = 5_000
            connect("127.0.0.1", server!!.port.value)
            try {
                // Set after connect because it applies to the open socket. From here on, each
                // reply wait is bounded to 5 s.
                soTimeout = 5_000
                assertTrue("login of $user", login(user, password))
                // Passive mode makes the client open the data connections, and binary type keeps
                // file bytes unchanged in transfer.
                enterLocalPassiveMode()
                setFileType(FTP.BINARY_FILE_TYPE)
                block()
            } finally {
                // Disconnect runs even when login or block fails, so no session stays open into
                // the next test.
                disconnect()
            }
        }

    private fun bob(name: String) = File(root, "share_bob/$name")

    @Test
    fun loginChecksTheStoredPassword() {
        ftp { assertTrue(sendNoOp()) }
        ftp("alice", "Secret") { assertTrue(sendNoOp()) }
        // Uses a raw client here, since the ftp helper asserts a successful login.
        FTPClient().run {
            connect("127.0.0.1", server!!.port.value)
            soTimeout = 5_000
            assertFalse(login("bob", "wrong"))
            disconnect()
        }
    }

    @Test
    fun list() {
        bob("listed.txt").writeText("x")
        ftp {
            assertTrue(changeWorkingDirectory("share_bob"))
            // The working directory is reported with a trailing slash.
            assertEquals("/share_bob/", printWorkingDirectory())
            assertTrue("listed.txt" in listFiles().map { it.name })
        }
    }

    @Test
    fun upload() {
        assertTrue(ftp { storeFile("/share_bob/up.txt", "uploaded".byteInputStream()) })
        assertEquals("uploaded", bob("up.txt").readText())
    }

    @Test
    fun download() {
        bob("down.txt").writeText("stored")
        val out = ByteArrayOutputStream()
        assertTrue(ftp { retrieveFile("/share_bob/down.txt", out) })
        assertEquals("stored", out.toString())
    }

    @Test
    fun makeDirectory() {
        assertTrue(ftp { makeDirectory("/share_bob/made") })
        assertTrue(bob("made").isDirectory)
    }

    @Test
    fun rename() {
        bob("old.txt").writeText("r")
        assertTrue(ftp { rename("/share_bob/old.txt", "/share_bob/new.txt") })
        assertEquals("r", bob("new.txt").readText())
        assertFalse(bob("old.txt").exists())
    }

    @Test
    fun delete() {
        bob("gone.txt").writeText("d")
        assertTrue(ftp { deleteFile("/share_bob/gone.txt") })
        assertFalse(bob("gone.txt").exists())
    }

    @Test
    fun readOnlyAreaRefusesUploadAndDelete() {
        val avatar = File(root, "common_avatar/a.png").apply { writeText("a") }
        ftp {
            // The read-only area can be listed, but store and delete both return false and leave
            // the disk as it was.
            assertTrue(listNames("/common_avatar").isNotEmpty())
            assertFalse(storeFile("/common_avatar/b.png", "b".byteInputStream()))
            assertFalse(deleteFile("/common_avatar/a.png"))
        }
        assertFalse(File(root, "common_avatar/b.png").exists())
        assertTrue(avatar.exists())
    }

    @Test
    fun unreadablePathsAreHidden() {
        // The root listing holds only what the user may read: bob's lacks share_alice, while
        // alice, the admin, sees it.
        val names = ftp { listFiles("/").map { it.name } }
        assertTrue("share_bob" in names)
        assertFalse("share_alice" in names)
        assertTrue("share_alice" in ftp("alice", "Secret") { listFiles("/").map { it.name } })
    }
}
