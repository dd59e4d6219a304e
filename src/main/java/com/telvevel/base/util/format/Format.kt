package com.telvevel.base.util.format

private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB", "PB")

/** A byte count in the largest unit of 1024 that keeps it at least 1, the number formatted by [fmt]. */
fun Long.formatDataSize(fmt: String): String {
    var size = toDouble()
    var unit = 0
    while (size >= 1024 && unit < UNITS.lastIndex) {
        size /= 1024
        unit++
    }
    return String.format(fmt, size) + UNITS[unit]
}
