/*
 * Checks that PathsManager follows the user store and the directory grants. Users and a grant are
 * written through the repositories. paths.store and paths.auth catch up asynchronously, so each
 * step waits for them before it queries admin status, access levels and relative paths.
 */
package com.telvevel.server_base.server

import android.app.Application
import com.telvevel.protocol.model.StoreUser
import com.telvevel.server_base.domain.user_case.Nas
import com.telvevel.server_base.model.DirAuth
import com.telvevel.server_base.model.FileAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PathsManagerTest {

    /**
     * Polls check up to 100 times, 50 ms apart, then asserts it once more, so a timeout fails on
     * the final value.
     */
    private fun waitFor(check: () -> Boolean) {
        for (i in 0 until 100) if (!check()) Thread.sleep(50)
        assertTrue(check())
    }

    @Test
    fun followsTheUserStoreAndTheGrants() {
        val nas = Nas()
        val paths = nas.paths
        runBlocking {
            nas.userRepo.createUser(StoreUser(account = "alice", isAdmin = true))
            nas.userRepo.createUser(StoreUser(account = "bob"))
        }
        waitFor { paths.store.value.size == 2 }
        assertEquals("alice", paths.getAdmin()?.account)
        assertTrue(paths.isAdmin("alice") && !paths.isAdmin("bob"))
        assertEquals(FileAuth.NO_ACCESS, paths.getAuth("bob", "share_alice"))
        runBlocking { nas.authRepo.addAuth(DirAuth("bob", "alice", paths.shareRootPath + "/share_alice", auth = "WRITE")) }
        waitFor { paths.auth.value.size == 1 }
        assertEquals(FileAuth.WRITE, paths.getAuth("bob", "share_alice"))
        // share_ali is only a string prefix of the granted directory's name, and it gets no
        // access.
        assertEquals(FileAuth.NO_ACCESS, paths.getAuth("bob", "share_ali"))
        assertEquals("/share_alice/a.png", paths.getRelativePath(paths.shareRootPath + "/share_alice/a.png"))
    }
}
