/*
 * Finished failure state, with tag as an optional payload of any type.
 */
package com.telvevel.base.model

class StateFailed(val tag: Any? = null, message: String = "") : StateComplete(message)
