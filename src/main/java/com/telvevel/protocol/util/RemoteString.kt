/*
 * Re-decodes a string's bytes under another charset, converting text between UTF-8 and ISO-8859-1
 * forms.
 */
package com.telvevel.protocol.util

import java.nio.charset.Charset

fun String.toISO_8859_1(): String {
    return String(toByteArray(Charsets.UTF_8), Charsets.ISO_8859_1)
}

fun String.toUTF_8(origin: Charset = Charsets.ISO_8859_1): String {
    return String(toByteArray(origin), Charsets.UTF_8)
}
