/*
 * Checks where the device identity comes from and what GetDeviceInfoUseCase reports. The identity
 * test removes ANDROID_ID, then clears the preferences and later deletes config.json, showing that
 * each remaining copy restores the same value. Finally it sets ANDROID_ID and sees that value used
 * instead.
 */
package com.telvevel.server_base.domain.user_case.device

import android.app.Application
import android.os.Build
import android.provider.Settings
import com.telvevel.server_base.domain.user_case.Nas
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceJobsTest {
    private val nas = Nas()
    private fun identity() = GetDeviceIdentityUseCase(nas.sp, nas.shareRoot(), nas.gson)().identity

    @Test
    fun identityIsKeptInPreferencesAndTheConfigFile() {
        // With no ANDROID_ID, the use case makes up its own identity, which must be stored to come
        // back unchanged.
        Settings.Secure.putString(nas.context.contentResolver, Settings.Secure.ANDROID_ID, null)
        val made = identity()
        assertTrue(File(nas.shareRoot().getConfigDir(), "config.json").readText().contains(made))
        nas.sp.edit().clear().commit()
        assertEquals(made, identity()) // from the file, which it copies back to the preferences
        File(nas.shareRoot().getConfigDir(), "config.json").delete()
        // The config file is gone here, but the previous call refilled the preferences, so the
        // value comes from them.
        assertEquals(made, identity())
        Settings.Secure.putString(nas.context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", identity())
    }

    @Test
    fun deviceInfo() = runBlocking {
        nas.signUp()
        val info = nas.deviceInfo()()
        assertEquals(nas.ports.deviceIdentity, info.id)
        assertEquals("alice", info.admin)
        // The ftp, smb and http ports a fresh device reports.
        assertEquals(listOf(11120, 11201, 8080), listOf(info.ftpPort, info.smbPort, info.httpPort))
        assertEquals("android", info.platform)
        assertEquals(Build.MODEL, info.name) // no name saved yet
    }
}
