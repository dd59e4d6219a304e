package util

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CipherUtil {
    /**
     * Encrypts or decrypts [data] with the [algorithm] key and the [transformation]; the IV is used
     * when given. Null for empty data or key.
     */
    @JvmStatic
    fun crypt(
        data: ByteArray?,
        key: ByteArray?,
        algorithm: String,
        transformation: String,
        iv: ByteArray?,
        isEncrypt: Boolean
    ): ByteArray? {
        if (data == null || data.isEmpty() || key == null || key.isEmpty()) return null
        val cipher = Cipher.getInstance(transformation)
        val mode = if (isEncrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE
        val secretKey = SecretKeySpec(key, algorithm)
        if (iv == null || iv.isEmpty()) cipher.init(mode, secretKey)
        else cipher.init(mode, secretKey, IvParameterSpec(iv))
        return cipher.doFinal(data)
    }
}
