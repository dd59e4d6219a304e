package utils

import java.text.SimpleDateFormat

object TimeUtils {
    /** SimpleDateFormat is not thread-safe: each thread keeps its own, keyed by pattern. */
    @JvmField
    val safeDateFormats: ThreadLocal<MutableMap<String, SimpleDateFormat>> =
        ThreadLocal.withInitial { mutableMapOf() }
}
