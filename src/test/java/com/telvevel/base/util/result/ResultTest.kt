/*
 * Checks that startForResult suspends until the launched activity answers and then resumes with
 * its ActivityResult. It also checks that a contract not registered with
 * ActivityResultContractHelper fails with the helper's message. Both launches run in the
 * activity's scope after the helper's callback is registered and before the looper is idled, and
 * only the StartActivityForResult request gets an answer.
 */
package com.telvevel.base.util.result

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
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

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResultTest {

    @Test
    fun startForResultResumesWithTheResultAndFailsForUnregisteredContracts() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ActivityResultContractHelper.callback)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var result: ActivityResult? = null
        var error: Throwable? = null
        activity.lifecycleScope.launch { result = activity.startForResult(Intent("pick"), ActivityResultContracts.StartActivityForResult()) }
        // GetContent is not registered with the helper, so this call fails; runCatching keeps the
        // error instead of letting it end the scope.
        activity.lifecycleScope.launch { runCatching { activity.startForResult("image/*", ActivityResultContracts.GetContent()) }.onFailure { error = it } }
        ShadowLooper.idleMainLooper()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("pick", started.intent.action)
        // The answer carries extra n = 7, which the resumed caller must find in data.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("n", 7))
        ShadowLooper.idleMainLooper()
        assertEquals(Activity.RESULT_OK, result!!.resultCode)
        assertEquals(7, result!!.data!!.getIntExtra("n", 0))
        assertEquals("contract需要注册到ActivityResultContractHelper里", error!!.message)
    }
}
