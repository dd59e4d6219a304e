package com.telvevel.base.util.file

import java.io.File
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest

/**
 * 获取文件的 md5
 * @param file 要计算的文件实例
 * @param radix 进制。10 代表使用 10 进制，16 进制
 */
fun getFileMD5s(file: File, radix: Int = 16): String {
    if (!file.isFile) {
        return ""
    }
    val inputStream = file.inputStream()
    return getInputStreamMd5s(inputStream, radix = radix)
}

/**
 * 获取输入流的 md5
 * @param stream 输入流实例
 * @param radix 进制。10 代表使用 10 进制，16 进制
 * @param autoClose 是否需要自动关闭流
 */
fun getInputStreamMd5s(stream: InputStream, radix: Int = 16, autoClose: Boolean = true): String {
    try {
        val buffer = ByteArray(1024)
        val digest = MessageDigest.getInstance("MD5")
        var len = stream.read(buffer, 0, 1024)
        while (len != -1) {
            digest.update(buffer, 0, len)
            len = stream.read(buffer, 0, 1024)
        }
        val bigInt = BigInteger(1, digest.digest())
        // Hex keeps its leading zeros: an md5 is always 32 digits.
        return bigInt.toString(radix).let { if (radix == 16) it.padStart(32, '0') else it }
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    } finally {
        if (autoClose) {
            stream.close()
        }
    }
}
