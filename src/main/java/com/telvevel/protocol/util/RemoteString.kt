package com.telvevel.protocol.util

import java.nio.charset.Charset

fun String.toISO_8859_1(): String {
    val utf8String = this
    val utf8Bytes = utf8String.toByteArray(Charsets.UTF_8)
    val iso88591String = String(utf8Bytes, Charsets.ISO_8859_1)
    return iso88591String
}

fun String.toUTF_8(origin: Charset = Charsets.ISO_8859_1): String {
    val iso88591String = this
    val iso88591Bytes = iso88591String.toByteArray(origin)
    val utf8String = String(iso88591Bytes, Charsets.UTF_8)
    return utf8String
}
