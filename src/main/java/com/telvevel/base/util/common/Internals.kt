/*
 * Copies key-value pairs into an Intent as extras, choosing the typed putExtra overload from each
 * value's runtime type.
 */
package com.telvevel.base.util.common

object Internals {

    /**
     * This is declared for Java callers, because an unsupported value type throws an Exception.
     */
    @Throws(Exception::class)
    fun fillIntentArguments(
        intent: android.content.Intent,
        params: Array<out kotlin.Pair<String, Any?>>
    ) {
        // Pairs are handled in order, and the first matching branch wins; for example, an Int
        // matches before Serializable. When a pair has an unsupported type, the exception stops
        // the loop, and extras from earlier pairs stay in the intent.
        params.forEach { (key, value) ->
            when (value) {
                // The cast picks one putExtra overload for a bare null, so the key is still stored
                // with a null value.
                null -> intent.putExtra(key, null as java.io.Serializable?)
                is kotlin.Int -> intent.putExtra(key, value)
                is kotlin.Long -> intent.putExtra(key, value)
                is kotlin.CharSequence -> intent.putExtra(key, value)
                is kotlin.String -> intent.putExtra(key, value)
                is kotlin.Float -> intent.putExtra(key, value)
                is kotlin.Double -> intent.putExtra(key, value)
                is kotlin.Char -> intent.putExtra(key, value)
                is kotlin.Short -> intent.putExtra(key, value)
                is kotlin.Boolean -> intent.putExtra(key, value)
                is java.io.Serializable -> intent.putExtra(key, value)
                is android.os.Bundle -> intent.putExtra(key, value)
                is android.os.Parcelable -> intent.putExtra(key, value)
                is kotlin.Array<*> -> when {
                    // isArrayOf checks the array's runtime element type, not the types of its
                    // elements.
                    value.isArrayOf<kotlin.CharSequence>() ->
                        intent.putExtra(key, value)

                    value.isArrayOf<kotlin.String>() ->
                        intent.putExtra(key, value)

                    value.isArrayOf<android.os.Parcelable>() ->
                        intent.putExtra(key, value)

                    else ->
                        throw kotlin.Exception("Intent extra $key has wrong type ${value.javaClass.name}")
                }

                is kotlin.IntArray -> intent.putExtra(key, value)
                is kotlin.LongArray -> intent.putExtra(key, value)
                is kotlin.FloatArray -> intent.putExtra(key, value)
                is kotlin.DoubleArray -> intent.putExtra(key, value)
                is kotlin.CharArray -> intent.putExtra(key, value)
                is kotlin.ShortArray -> intent.putExtra(key, value)
                is kotlin.BooleanArray -> intent.putExtra(key, value)

                else -> throw kotlin.Exception("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
    }
}
