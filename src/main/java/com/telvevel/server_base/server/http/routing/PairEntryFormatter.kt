/*
 * Formats a map entry as key:value, so a=1 becomes a:1.
 */
package com.telvevel.server_base.server.http.routing

private object PairEntryFormatter: (Map.Entry<String, Any?>) -> CharSequence {
    override fun invoke(it: Map.Entry<String, Any?>): CharSequence {
        return it.key + ":" + it.value
    }
}
