/*
 * Exception carrying a message and a numeric code, which defaults to 201.
 */
package com.telvevel.server_base.domain.model

class UseCaseException(val msg: String, val code: Int = 201) : Exception(msg)
