/*
 * Plain Exception subclass carrying only its message, with no extra state.
 */
package com.telvevel.server_base.server.http.exception

class InvalidCredentialsException(message : String) : Exception(message)
