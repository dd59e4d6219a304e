/*
 * Holds source and destination Uris plus scaling, aspect and output size for cropping.
 */
package com.telvevel.base.util.capture

import android.net.Uri

class UriData(
    val from: Uri,
    val save: Uri,
    val canScale: Boolean = true,
    val aspectX: Int = 1,
    val aspectY: Int = 1,
    val outPutX: Int = 200,
    val outPutY: Int = 200
)
