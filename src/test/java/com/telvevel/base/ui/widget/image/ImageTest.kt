/*
 * Robolectric tests for the image helpers: drawing a tinted resource and a file URL image, making
 * video thumbnails, and deleting media after the user answers a prompt. MediaProvider answers the
 * media authority with fixed values. Its call hands back a pending intent that deleteMedia sends
 * as an intent-sender request, and its insert returns a uri with id 1. The deletion test registers
 * ActivityResultContractHelper.callback before building its activity, so that launched requests
 * report back to the suspended callers; CaptureTest reuses the provider the same way.
 */
package com.telvevel.base.ui.widget.image

import android.app.Activity
import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.snowskunk.nas.server.R
import com.telvevel.base.ComposeHost
import com.telvevel.base.util.result.ActivityResultContractHelper
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The media provider as far as deleteMedia and takePicture use it: a delete request, deletes and inserts. */
class MediaProvider : ContentProvider() {
    /**
     * Every call, whatever its method, answers with a bundle that holds an immutable pending
     * intent under result. The test later answers the request made from it with OK or cancel.
     */
    override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply {
        putParcelable("result", PendingIntent.getActivity(context, 0, Intent("delete"), PendingIntent.FLAG_IMMUTABLE))
    }
    // the system deletes what the user approves in its dialog, so nothing is left to delete here
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, 1)
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageTest {

    @get:Rule
    val compose = ComposeHost()

    @Test
    fun resImageAndUrlImageDraw() {
        // A 20 by 20 all-green PNG in the cache directory gives paintUrlImage a file URL in which
        // every pixel has a known color.
        val png = File(RuntimeEnvironment.getApplication().cacheDir, "green.png")
        val green = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.Green.toArgb()) }
        png.outputStream().use { green.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val host = compose.show {
            Row {
                ResImage(Modifier.size(40.dp), res = R.drawable.ic_close, tintColor = Color.Blue)
                // The checks at x=20 and x=60 treat the first 40 pixels of the row as the resource
                // image and the next 40 as the URL image.
                Image(paintUrlImage("file://${png.path}"), null, Modifier.size(40.dp))
            }
        }
        var shot = host.bitmap()
        // The URL image can finish loading after the first frame, so the loop polls up to 50
        // times, 20 ms apart and idling each time, until the green pixel shows. If it never shows,
        // the assertion below fails.
        for (i in 0 until 50) {
            if (shot.getPixel(60, 20) == Color.Green.toArgb()) break
            Thread.sleep(20)
            host.idle()
            shot = host.bitmap()
        }
        assertEquals(Color.Blue.toArgb(), shot.getPixel(20, 3)) // the circle's solid top, above the word cut through it
        assertEquals(Color.Green.toArgb(), shot.getPixel(60, 20))
    }

    @Test
    fun videoThumbnailIsTheFirstFrameScaledTo512() {
        val context = RuntimeEnvironment.getApplication()
        // The shadow retriever returns a 1024 by 576 frame at time 0 for this path; halving both
        // sides gives the expected 512 by 288, which keeps the aspect ratio.
        ShadowMediaMetadataRetriever.addFrame("/video.mp4", 0, Bitmap.createBitmap(1024, 576, Bitmap.Config.ARGB_8888))
        val path = context.getThumbNailPath("/video.mp4")!!
        val thumb = File(path).inputStream().use(BitmapFactory::decodeStream)
        assertEquals(listOf(512, 288), listOf(thumb.width, thumb.height))
        // A second request for the same video must return the same path.
        assertEquals(path, context.getThumbNailPath("/video.mp4"))
        // A path whose data source throws makes getThumbNailPath return null instead of throwing.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/broken.mp4"), IllegalArgumentException())
        assertNull(context.getThumbNailPath("/broken.mp4"))
    }

    @Test
    fun deleteMediaAsksTheUserThenDeletes() {
        val app = RuntimeEnvironment.getApplication()
        // The helper's callback is registered before the activity is built, and the provider is
        // set up under the media authority that deleteMedia calls.
        app.registerActivityLifecycleCallbacks(ActivityResultContractHelper.callback)
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val uris = listOf(Uri.parse("content://media/external/images/media/1"), Uri.parse("content://media/external/images/media/2"))
        val results = mutableListOf<Int>()
        // The loop runs once with OK and once with cancel. Each time, deleteMedia suspends until
        // the shadowed activity delivers the chosen result for its intent-sender request.
        for (answer in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) {
            activity.lifecycleScope.launch { results += deleteMedia(activity, uris) }
            ShadowLooper.idleMainLooper()
            // The request code comes from the last intent-sender request, so the answer reaches
            // the request that deleteMedia started.
            shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, answer, null)
            ShadowLooper.idleMainLooper()
        }
        // OK yields the number of uris, 2, and cancel yields -1.
        assertEquals(listOf(2, -1), results)
    }
}
