/*
 * Progress snapshot whose total and complete both default to zero, with an empty message.
 */
package com.telvevel.base.model

class StateProgress(val total: Long = 0, val complete: Long = 0) : State("")
