/*
 * Encrypts and decrypts strings with AES in ECB mode and PKCS7 padding, carrying ciphertext as
 * unwrapped Base64, and hashes a string to lowercase hex MD5. encrypt passes the text's UTF-8
 * bytes to CipherUtil.crypt and Base64-encodes the output, while decrypt Base64-decodes first and
 * builds a string from the output. Neither throws: a null or empty key or text, a null result or
 * any exception returns the input as given, with null becoming an empty string.
 */
package com.telvevel.base.util.encrypt

import android.util.Base64
import util.CipherUtil
import com.blankj.utilcode.util.ConvertUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

private const val TRANSFORMATION = "AES/ECB/PKCS7Padding"

fun String?.decrypt(key: String? = null): String {
    if (key.isNullOrEmpty() || this.isNullOrEmpty()) {
        return this ?: ""
    }

    return try {
        val decoded = Base64.decode(this, Base64.NO_WRAP)
        // The key string's own bytes serve as the AES key, with no IV; only the final flag differs
        // from encrypt, false here and true there.
        CipherUtil.crypt(
            decoded,
            key.toByteArray(),
            "AES",
            TRANSFORMATION,
            null,
            false
        )?.let { String(it) } ?: this
    } catch (e: Exception) {
        this
    }
}

fun String?.encrypt(key: String? = null): String {
    if (key.isNullOrEmpty() || this.isNullOrEmpty()) {
        return this ?: ""
    }

    return try {
        CipherUtil.crypt(
            this.toByteArray(),
            key.toByteArray(),
            "AES",
            TRANSFORMATION,
            null,
            true
        )?.let { Base64.encode(it, Base64.NO_WRAP).toString(Charsets.UTF_8) } ?: this
    } catch (e: Exception) {
        this
    }
}

fun md5(originPwd: String): String {
    var result = ""
    try {
        // 计算 MD5 摘要并转为十六进制字符串
        val hex = if (originPwd.isNotEmpty()) {
            val bytes = originPwd.toByteArray()
            var digest: ByteArray? = null
            if (bytes.isNotEmpty()) {
                try {
                    val instance = MessageDigest.getInstance("MD5")
                    instance.update(bytes)
                    digest = instance.digest()
                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                }
            }
            ConvertUtils.bytes2HexString(digest)
        } else {
            ""
        }
        result = hex.lowercase(Locale.ENGLISH)
    } catch (e: Exception) {
        // 出错时返回空字符串
    }
    return result
}
