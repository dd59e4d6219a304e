package util

object Md5Util {
    /** Upper-case hex of the bytes; "" for null. */
    @JvmStatic
    fun hex(bytes: ByteArray?): String = bytes?.joinToString("") { "%02X".format(it) } ?: ""
}
