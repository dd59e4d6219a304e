/*
 * Sealed root of the status types, each carrying a message string.
 */
package com.telvevel.base.model

sealed class State(val message: String) {
}
