/*
 * Wraps a reply payload with a numeric code and message; the factories build successes with code
 * 200 and failures defaulting to 201.
 */
package com.telvevel.protocol.model

import com.google.gson.annotations.SerializedName

/**
 * None of the factories below set status, so it stays null.
 */
class RemoteData<T> constructor(@SerializedName("code") val code: Int, @SerializedName("status") val status: Int? = null, @SerializedName("msg") val msg: String?, @SerializedName("data") val data: T? = null) {
	companion object {
		fun <T> success(data: T): RemoteData<T> {
			return RemoteData(200, msg = "ok", data = data)
		}

		/**
		 * Returns no data and a star-projected type, so callers get no typed payload.
		 */
		fun success(msg: String = "ok"): RemoteData<*> {
			return RemoteData<Any>(200, msg = msg)
		}

		fun <T> failed(code: Int = 201, msg: String, data: T? = null): RemoteData<T> {
			return RemoteData(code, msg = msg, data = data)
		}

		fun failedWithNothing(code: Int = 201, msg: String): RemoteData<*> {
			return RemoteData<Any>(code, msg = msg)
		}

	}
}
