/*
 * Checks md5 against a fixed hex digest of 123456. It also checks that encrypt with a 16-character
 * key changes the text and that decrypt with the same key restores it, Chinese characters
 * included.
 */
package com.telvevel.base.util.encrypt

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EncryptExtTest {

    @Test
    fun md5AndAesRoundTrip() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", md5("123456"))
        val key = "0123456789abcdef"
        val secret = "家庭 NAS".encrypt(key)
        assertNotEquals("家庭 NAS", secret)
        assertEquals("家庭 NAS", secret.decrypt(key))
    }
}
