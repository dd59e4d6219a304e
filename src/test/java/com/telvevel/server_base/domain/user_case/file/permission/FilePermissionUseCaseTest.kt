/*
 * Checks the FileAuth level that FilePermissionUseCase returns for each user and path. The cases
 * cover the admin, a user's own space, common_share, the root, avatars, a read grant given to
 * another user, a path stepping out of that grant, and another member's space. A grant for carol
 * is added first, and the test waits for PathsManager to pick it up before asking.
 */
package com.telvevel.server_base.domain.user_case.file.permission

import android.app.Application
import com.telvevel.server_base.domain.user_case.Nas
import com.telvevel.server_base.model.DirAuth
import com.telvevel.server_base.model.FileAuth.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilePermissionUseCaseTest {

    @Test
    fun adminOwnSpaceCommonShareGrantsAndNoAccess() {
        val nas = Nas().signUp()
        val root = nas.paths.shareRootPath
        runBlocking { AddAuthUseCase(nas.authRepo)(DirAuth("carol", "bob", "$root/share_bob/pub", "/share_bob/pub", READ.name)) }
        // The grant reaches paths.auth asynchronously, so this polls up to 100 times at 50 ms,
        // about 5 s, and carries on even if it never arrives.
        for (i in 0 until 100) if (nas.paths.auth.value.isEmpty()) Thread.sleep(50)
        val auth = nas.permission()
        val cases = listOf(
            Triple("alice", "/share_bob/a.png", WRITE),
            Triple("bob", "/share_bob", READ),
            Triple("bob", "$root/share_bob/x/a.png", WRITE),
            Triple("bob", "/common_share/a.png", WRITE),
            Triple("bob", "/", READ),
            Triple("bob", "/common_avatar/avatar_alice.png", READ),
            Triple("carol", "/share_bob/pub/a.png", READ),
            Triple("carol", "/share_bob/pub/../a.png", NO_ACCESS),
            Triple("bob", "/share_alice/a.png", NO_ACCESS),
        )
        cases.forEach { (user, path, expected) -> assertEquals("$user $path", expected, auth(path, user)) }
    }
}
