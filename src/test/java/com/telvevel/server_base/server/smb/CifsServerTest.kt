/*
 * Starts CifsServer for each test with freshly stored users alice, the admin, and bob. The share
 * holds files under share_bob and share_alice/ro, and bob has a READ grant on share_alice/ro. The
 * tests then talk to the server through the jcifs client as bob. Setup waits for the paths store
 * and auth flows before prepare, and for a positive port after it. Teardown stops the server,
 * cancels its scope, closes the database and deletes the share root.
 */
package com.telvevel.server_base.server.smb

import android.content.ContextWrapper
import android.content.res.Resources
import com.telvevel.protocol.model.StoreUser
import com.telvevel.server_base.domain.user_case.Nas
import com.telvevel.server_base.model.DirAuth
import com.telvevel.server_base.server.port.PortDispatcher
import jcifs.smb.NtlmPasswordAuthentication
import jcifs.smb.SmbAuthException
import jcifs.smb.SmbFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

/** CifsServer as the program starts it, on a loopback port, driven by an SMB1 client. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CifsServerTest {
    private val nas = Nas()
    private val app = nas.context
    private val scope = CoroutineScope(Dispatchers.IO)
    private lateinit var server: CifsServer
    private lateinit var root: File
    private var port = 0
    private val bob = NtlmPasswordAuthentication(null, "bob", "bob-pwd")

    /** The app's context, whose SMB configuration binds the server to loopback. */
    private val loopback = object : ContextWrapper(app) {
        // These Resources share the app's assets, metrics and configuration; only openRawResource
        // differs.
        private val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            // Every raw resource is read as text and re-encoded, with a bindto element inserted
            // after each <tcpipSMB/>. A resource without that tag passes through unchanged.
            override fun openRawResource(id: Int) = app.resources.openRawResource(id).reader().readText()
                .replace("<tcpipSMB/>", "<tcpipSMB/><bindto>127.0.0.1</bindto>").byteInputStream()
        }

        override fun getResources() = res
    }

    companion object {
        init {
            // Set in the companion init, so it applies before any SmbFile of this class is
            // created. It lets replies take up to 10 s.
            jcifs.Config.setProperty("jcifs.smb.client.responseTimeout", "10000")
        }
    }

    @Before
    fun start() = runBlocking {
        nas.userRepo.createUser(StoreUser(account = "alice", password = "alice-pwd", isAdmin = true))
        nas.userRepo.createUser(StoreUser(account = "bob", password = "bob-pwd"))
        root = File(nas.paths.shareRootPath)
        File(root, "share_bob").mkdirs()
        File(root, "share_bob/hello.txt").writeText("hello")
        File(root, "share_alice/ro").mkdirs()
        File(root, "share_alice/ro/r.txt").writeText("ro")
        // bob gets READ on alice's ro folder, which is given once under the share root path and
        // once relative to the share.
        nas.authRepo.addAuth(DirAuth("bob", "alice", "$root/share_alice/ro", "/share_alice/ro", "READ"))
        // A free port for the SMB TCP service, preset in the dispatcher before the server is
        // built.
        nas.ports.getUsedPortState(PortDispatcher.SMB_TCP_IP).value = ServerSocket(0).use { it.localPort }
        server = CifsServer(loopback, scope, nas.paths, nas.ports, nas.permission(), nas.deviceInfo())
        // Waits until both users and the grant have reached the paths flows before prepare starts
        // the server.
        withTimeout(10_000) { nas.paths.store.first { it.size == 2 }; nas.paths.auth.first { it.isNotEmpty() } }
        server.prepare()
        // Allows up to 20 s for the server to publish its port.
        port = withTimeout(20_000) { server.port.first { it > 0 } }
    }

    @After
    fun stop() {
        server.stopService()
        scope.cancel()
        nas.db.close()
        root.deleteRecursively()
    }

    /**
     * jcifs needs a trailing slash on directory URLs. The default empty path gives the share root,
     * share/.
     */
    private fun smb(path: String = "", auth: NtlmPasswordAuthentication = bob) =
        SmbFile("smb://127.0.0.1:$port/share/$path", auth)

    @Test
    fun connectsAsAStoredUser() {
        smb().connect()
    }

    @Test
    fun listsTheShareLeavingOutWhatTheUserMayNotRead() {
        // The READ grant inside share_alice does not make share_alice appear at the root for bob.
        assertEquals(listOf("share_bob"), smb().list().sorted())
        assertEquals(listOf("hello.txt"), smb("share_bob/").list().toList())
    }

    @Test
    fun listsForADesktopClientThatLogsOnThroughSpnego() {
        // Needs the smbclient program on the machine. NT1 as the minimum protocol keeps it on
        // SMB1, and stderr is merged into the output.
        val smbclient = ProcessBuilder("smbclient", "//127.0.0.1/share", "-p", "$port", "-U", "bob%bob-pwd",
            "--option=client min protocol=NT1", "-c", "ls share_bob/*").redirectErrorStream(true).start()
        // The output is read to its end before waitFor, so a full pipe cannot stall the process.
        val out = smbclient.inputStream.reader().readText()
        assertTrue(out, smbclient.waitFor(30, TimeUnit.SECONDS) && "hello.txt" in out)
    }

    @Test
    fun readsAFile() {
        assertEquals("hello", smb("share_bob/hello.txt").inputStream.use { it.readBytes().decodeToString() })
    }

    @Test
    fun writesAFile() {
        smb("share_bob/new.txt").outputStream.use { it.write("written".toByteArray()) }
        assertEquals("written", File(root, "share_bob/new.txt").readText())
    }

    @Test
    fun makesADirectory() {
        smb("share_bob/dir/").mkdir()
        assertTrue(File(root, "share_bob/dir").isDirectory)
    }

    @Test
    fun renames() {
        smb("share_bob/hello.txt").renameTo(smb("share_bob/renamed.txt"))
        assertEquals("hello", File(root, "share_bob/renamed.txt").readText())
        assertFalse(File(root, "share_bob/hello.txt").exists())
    }

    @Test
    fun deletes() {
        smb("share_bob/hello.txt").delete()
        assertFalse(File(root, "share_bob/hello.txt").exists())
    }

    @Test
    fun refusesAWrongPassword() {
        assertThrows(SmbAuthException::class.java) { smb(auth = NtlmPasswordAuthentication(null, "bob", "wrong")).list() }
    }

    @Test
    fun refusesWritingUnderAReadOnlyGrant() {
        assertEquals("ro", smb("share_alice/ro/r.txt").inputStream.use { it.readBytes().decodeToString() })
        // Overwriting an existing file and creating a new one are both refused under the READ
        // grant. The disk checks below confirm that nothing changed.
        assertThrows(SmbAuthException::class.java) { smb("share_alice/ro/r.txt").outputStream.use { it.write(1) } }
        assertThrows(SmbAuthException::class.java) { smb("share_alice/ro/new.txt").outputStream.use { it.write(1) } }
        assertEquals("ro", File(root, "share_alice/ro/r.txt").readText())
        assertFalse(File(root, "share_alice/ro/new.txt").exists())
        // Moving bob's own file into the read-only folder is refused too, and the source stays in
        // place.
        assertThrows(SmbAuthException::class.java) { smb("share_bob/hello.txt").renameTo(smb("share_alice/ro/moved.txt")) }
        assertTrue(File(root, "share_bob/hello.txt").exists())
    }
}
