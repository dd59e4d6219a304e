// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent), which is not served:
// the page events that common() reports are only logged.
package com.tendcloud.tenddata

import android.content.Context
import timber.log.Timber

object TCAgent {
    @JvmStatic
    fun onPageStart(context: Context, pageName: String) = Timber.tag("TCAgent").d("page start: $pageName")

    @JvmStatic
    fun onPageEnd(context: Context, pageName: String) = Timber.tag("TCAgent").d("page end: $pageName")
}
