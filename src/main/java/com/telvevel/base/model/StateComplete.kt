/*
 * Open base for finished states, so StateFailed and StateSuccess both match as completion.
 */
package com.telvevel.base.model

open class StateComplete(message: String = "") : State(message)
