package com.telvevel.server_base.server.webDav.extra

/**
 * Loose conversions of request and metadata values: numbers, booleans and their text forms
 * ("1", "true", "yes"). Anything else gives null.
 */
object Dynamic {
    fun toBoolOrNull(value: Any?): Boolean? = when (value) {
        is Boolean -> value
        is Number -> value.toDouble() != 0.0
        is String -> when (value.trim().lowercase()) {
            "true", "yes", "1" -> true
            "false", "no", "0" -> false
            else -> null
        }
        else -> null
    }

    fun toLongOrNull(value: Any?): Long? = when (value) {
        is Number -> value.toLong()
        is String -> value.trim().toLongOrNull() ?: value.trim().toDoubleOrNull()?.toLong()
        else -> null
    }

    fun Any?.toIntDefault(default: Int): Int = toLongOrNull(this)?.toInt() ?: default
}
