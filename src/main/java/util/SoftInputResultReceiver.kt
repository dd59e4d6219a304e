package util

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import logging.Logger2

/** Receives the InputMethodManager's answer to a show/hide request and logs it. */
class SoftInputResultReceiver(handler: Handler?) : ResultReceiver(handler) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        Logger2.tag("SOFT_INPUT").log("soft input result: $resultCode")
    }
}
