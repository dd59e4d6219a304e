/*
 * Gson-mapped album request holding a name, a space and a numeric id, each optional and null
 * unless set.
 */
package com.telvevel.protocol.model.response

import com.google.gson.annotations.SerializedName

data class PostAlbumParam(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("space")
    val space: String? = null,
    @SerializedName("id")
    val id: Long? = null,
)
