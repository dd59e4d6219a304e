/*
 * Turns a use-case failure into a response body that carries its code and message.
 */
package com.telvevel.server_base.server.http.util

import com.telvevel.protocol.model.RemoteData
import com.telvevel.server_base.domain.model.UseCaseException

fun UseCaseException.toResponse() = RemoteData<Any>(this.code, msg = msg)
