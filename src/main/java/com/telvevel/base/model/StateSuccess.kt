/*
 * Finished success state with an optional message that defaults to empty.
 */
package com.telvevel.base.model

class StateSuccess(message: String = "") : StateComplete(message)
