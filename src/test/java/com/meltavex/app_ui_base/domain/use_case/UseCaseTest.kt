/*
 * Calls two use cases directly, outside Compose. One saves a bitmap to the media store through
 * Robolectric's shadow content resolver. The other asks for an upgrade check while Bugly cannot
 * reach any server. The save test captures the written bytes by registering a stream for the uri
 * the insert is expected to get, then inspects the recorded insert. The upgrade test launches the
 * check on the main dispatcher and pumps the main looper until it answers.
 */
package com.meltavex.app_ui_base.domain.use_case

import android.app.Application
import android.graphics.Bitmap
import android.content.ContentUris
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import com.meltavex.app_ui_base.util.upgrade.UpGradeManager
import com.tencent.bugly.crashreport.CrashReport
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.CoroutineScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UseCaseTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun saveImageWritesAJpegIntoPictures() {
        val resolver = shadowOf(app.contentResolver)
        val written = ByteArrayOutputStream()
        // The stream of the first image inserted (Robolectric's media provider numbers from 1).
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written)
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)

        // The use case is invoked as a function with the bitmap and the display name.
        val result = runBlocking { SaveImageToLocalUseCase(app)(bitmap, "qr.jpg") }

        assertEquals(true, result)
        assertTrue(written.size() > 0)
        // single() also fails if the save made more than one insert.
        val values = resolver.insertStatements.single().contentValues
        assertEquals("qr.jpg", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals(Environment.DIRECTORY_PICTURES, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // no bitmap, no gallery entry
        assertNull(runBlocking { SaveImageToLocalUseCase(app)(null, "none.jpg") })
        // Still one insert after the null call, so a missing bitmap writes nothing to the gallery.
        assertEquals(1, resolver.insertStatements.size)
    }

    @Test
    fun checkUpgradeAnswersWithinItsTimeoutWhenTheServerIsUnreachable() {
        // Bugly's reports go to a closed port on this machine.
        val port = ServerSocket(0).use { it.localPort }
        // The port comes from a socket that is opened and closed at once, so nothing listens on it
        // when Bugly connects.
        CrashReport.setServerUrl("http://127.0.0.1:$port/rqd/async")
        val useCase = CheckUpGradeUseCase(UpGradeManager(app))
        var answer: Result<Any?>? = null
        // The main dispatcher posts to the main looper, which Robolectric runs only when it is
        // idled, so the loop below must pump it for answer to be set.
        CoroutineScope(Dispatchers.Main).launch { answer = runCatching { useCase() } }
        val main = shadowOf(Looper.getMainLooper())
        // Up to 120 rounds of 50 ms of sleep plus 100 ms of looper time: about 6 s of real time
        // and 12 s on the looper's clock.
        for (i in 0 until 120) {
            if (answer != null) break
            Thread.sleep(50)
            main.idleFor(Duration.ofMillis(100))
        }
        // Fails if no answer came in time, and the second !! fails if the check succeeded instead
        // of throwing.
        val error = answer!!.exceptionOrNull()!!
        // Either failure message passes, and the actual message is the assertion's text so any
        // other message shows in the report.
        assertTrue(error.message, error.message == "请求超时" || error.message == "请求失败")
    }
}
