/*
 * Checks that GetClientAppUseCase writes the bundled app_client-release.apk asset into a
 * ByteChannel byte for byte, comparing the result with the asset read straight from
 * context.assets.
 */
package com.telvevel.server_base.domain.user_case.client

import android.app.Application
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.close
import io.ktor.utils.io.jvm.javaio.toInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetClientAppUseCaseTest {

    @Test
    fun streamsTheClientApp() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val channel = ByteChannel()
        GetClientAppUseCase(context)(channel)
        // Closing marks the end of data, so readBytes on the input stream below stops at the last
        // byte instead of waiting for more.
        channel.close()
        val expected = context.assets.open("app_client-release.apk").readBytes()
        assertArrayEquals(expected, channel.toInputStream().readBytes())
    }
}
