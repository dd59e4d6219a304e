package util

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import timber.log.Timber

/** Receives the InputMethodManager's answer to a show/hide request and logs it. */
class SoftInputResultReceiver(handler: Handler?) : ResultReceiver(handler) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        Timber.tag("SOFT_INPUT").d("soft input result: $resultCode")
    }
}
