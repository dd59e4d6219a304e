// Stand-in for the JNI library com.telvevel.nativelib (its native .so is not served): gk gives the
// JWT signing secret and AES key, giv the AES IV. Both are random per install, made on first use
// and kept in the app's private storage.
package com.telvevel.nativelib

import android.content.Context
import java.io.File
import java.security.SecureRandom

object NativeLib {
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    /** 32 characters: the HMAC secret and the AES-256 key. */
    @JvmStatic
    fun gk(context: Context): String = secret(context, "gk", 32)

    /** 16 characters: the AES IV. */
    @JvmStatic
    fun giv(context: Context): String = secret(context, "giv", 16)

    @Synchronized
    private fun secret(context: Context, name: String, length: Int): String {
        val file = File(context.noBackupFilesDir, "nativelib_$name")
        if (!file.exists()) {
            val random = SecureRandom()
            file.writeText(String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] }))
        }
        return file.readText()
    }
}
