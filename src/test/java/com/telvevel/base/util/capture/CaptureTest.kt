/*
 * Walks takePicture through its cropping path. First comes a camera request that writes into a
 * file under the capture directory, then a crop request whose output goes to a MediaStore entry.
 * The test plays both external activities by hand: it writes the photo file and answers the camera
 * with OK, then registers the cropped bytes for the crop's output uri and answers the crop with
 * OK. At the end the returned stream must hold the cropped bytes and the photo file must be gone.
 */
package com.telvevel.base.util.capture

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.telvevel.base.ui.widget.image.MediaProvider
import com.telvevel.base.util.result.ActivityResultContractHelper
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CaptureTest {

    @Test
    fun takePictureWithCropReturnsTheCroppedImage() {
        // The helper's callback is registered and the media provider set up before the activity is
        // built, because results and a MediaStore insert are both used along the way.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ActivityResultContractHelper.callback)
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var stream: InputStream? = null
        activity.lifecycleScope.launch { stream = takePicture(activity) }
        ShadowLooper.idleMainLooper()
        // The camera writes the photo to the file behind its output uri and answers OK.
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // By the time the camera is started, the capture directory must hold exactly one file, the
        // camera's output.
        val photo = activity.getExternalFilesDir("capture")!!.listFiles()!!.single()
        photo.writeText("photo")
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        // The crop activity reads the photo and writes its crop to the MediaStore entry.
        val crop = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        // The crop request reads from the same uri the camera wrote to.
        assertEquals(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT), crop.data)
        val out = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // registerInputStream makes reading the crop's output uri return cropped, which is what
        // takePicture should hand back.
        shadowOf(activity.contentResolver).registerInputStream(out, "cropped".byteInputStream())
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        assertEquals("cropped", stream!!.reader().readText())
        // Once the crop is done, the camera's file is expected to be deleted.
        assertEquals(false, photo.exists())
    }
}
