package com.auth0.jwt

import android.util.Base64

/** Base64url without padding or line breaks, as a JWT's parts are written. */
fun encodeBase64(bytes: ByteArray): String =
    Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

/** The UTF-8 bytes of [text] in base64url without padding. */
fun encodeBase64(text: String): String = encodeBase64(text.toByteArray(Charsets.UTF_8))
