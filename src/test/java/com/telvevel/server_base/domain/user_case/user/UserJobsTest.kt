/*
 * Tests accounts through Nas.login. It covers the first login on an empty database creating the
 * admin along with her space and albums, password checks, the admin registering a member, password
 * changes, and name and avatar updates. Every test builds its own Nas; the first two log in
 * directly and the rest call signUp for alice and bob. Errors are UseCaseException messages read
 * through failure.
 */
package com.telvevel.server_base.domain.user_case.user

import android.app.Application
import com.telvevel.protocol.model.response.LoginInfo
import com.telvevel.protocol.model.response.LoginParam
import com.telvevel.server_base.domain.user_case.Nas
import com.telvevel.server_base.domain.user_case.failure
import com.telvevel.server_base.domain.user_case.file.media.CompressImageUseCase
import com.telvevel.server_base.domain.user_case.png
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserJobsTest {
    private val nas = Nas()
    private fun param(user: String, pwd: String?) = LoginParam(user, pwd, false, null, null)
    /**
     * Casts data to LoginInfo, so any other result type throws ClassCastException.
     */
    private fun login(user: String, pwd: String?) = runBlocking { nas.login(param(user, pwd)).data as LoginInfo }

    @Test
    fun firstLoginRegistersTheAdminAndLaterLoginsCheckThePassword() = runBlocking {
        // No admin exists yet, so this first login creates alice and makes her the admin.
        val first = login("alice", "Secret")
        assertTrue(first.isAdmin && first.token.isNotEmpty())
        assertEquals("alice", nas.userRepo.getAdminUser()?.account)
        assertEquals("alice", first.device?.admin)
        // The first login also sets up her space, including a MobileBackup folder.
        assertNotNull(nas.fileRepo.getFileCatalogByPath("/share_alice/MobileBackup/"))
        // Eight albums in all across her own space and common_share; how they split between the
        // two is not checked.
        assertEquals(8, nas.albumRepo.getAllAlbum("alice", "share_alice").size + nas.albumRepo.getAllAlbum("alice", "common_share").size)
        assertTrue(login("alice", "Secret").isAdmin)
        // A near-miss password is refused; only the exact one logs in.
        assertEquals("用户名或密码错误", failure { nas.login(param("alice", "secret!")) })
        assertEquals("密码不能为空", failure { nas.login(param("alice", null)) })
        // An unknown account is refused here instead of being created the way the first login was.
        assertEquals("用户不存在", failure { nas.login(param("nobody", "x")) })
    }

    @Test
    fun theAdminRegistersAMemberWhoCanThenLogIn() {
        login("alice", "Secret")
        // An empty password is refused as well as a null one.
        assertEquals("密码不能为空", failure { nas.login.registerAccountByAdmin("alice", "bob", "Bob", "") })
        runBlocking { nas.login.registerAccountByAdmin("alice", "bob", "Bob", "PassWord") }
        assertFalse(login("bob", "PassWord").isAdmin)
        // bob is a member, not the admin, so he cannot register accounts.
        assertEquals("只有管理员才能注册成员账户", failure { nas.login.registerAccountByAdmin("bob", "carol", null, "pw") })
        assertEquals("该账户已存在", failure { nas.login.registerAccountByAdmin("alice", "bob", null, "pw") })
        // A member gets 4 albums in his own space, compared with alice's 8 across two spaces.
        assertEquals(4, runBlocking { nas.albumRepo.getAllAlbum("bob", "share_bob") }.size)
    }

    @Test
    fun passwordChange() {
        nas.signUp()
        val update = UpdatePasswordUseCase(nas.userRepo)
        // A member changing his own password must give the current one.
        assertEquals("密码错误", failure { update("bob", "bob", "wrong", "New") })
        runBlocking { update("bob", "bob", "Pw", "New") }
        login("bob", "New")
        assertEquals("用户名或密码错误", failure { nas.login(param("bob", "Pw")) })
        runBlocking { update("alice", "bob", null, "Reset") } // the admin needs no old password
        login("bob", "Reset")
    }

    @Test
    fun nameAndAvatarUpdate() = runBlocking {
        nas.signUp()
        val update = UpdateUserInfoUseCase(
            nas.userRepo, nas.shareRoot(), CompressImageUseCase(), nas.ports, nas.fileRepo, nas.mediaInfo(), nas.filePath()
        )
        update("bob", name = "Bobby")
        assertEquals("Bobby", nas.userRepo.getUser("bob")?.name)
        // Returns a URL on port 8080 under /dav/ with a key query, while the user row stores only
        // the path under common_avatar.
        val url = update.updateAvatar("bob", "png", png(40, 30).inputStream())
        assertTrue(url, url.contains(":8080/dav/common_avatar/avatar_bob.png?key="))
        assertEquals("/common_avatar/avatar_bob.png", nas.userRepo.getUser("bob")?.avatar)
        // Another user can read the avatar, because common_avatar is readable by members.
        val avatar = nas.read.getFile("alice", "/common_avatar/avatar_bob.png")
        assertEquals(File(nas.shareRoot().getAvatarDir(), "avatar_bob.png"), avatar)
        // responseStoreUser turns the stored avatar path into the same keyed /dav/ URL.
        assertTrue(nas.userStore().responseStoreUser("bob")!!.avatar!!.contains("/dav/common_avatar/avatar_bob.png?key="))
    }
}
