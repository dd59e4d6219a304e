/*
 * Configures the AMap search services at application launch by setting their API key and recording
 * that the privacy notice was shown and accepted.
 */
package com.telvevel.server_base.app

import android.app.Application

import com.amap.api.services.core.ServiceSettings
import com.telvevel.base.app.BaseLauncher

class AppDelegate: BaseLauncher() {
    override fun init(app: Application) {
        // 高德地图api
        ServiceSettings.getInstance().setApiKey("")
        ServiceSettings.updatePrivacyShow(app, true, true)
        ServiceSettings.updatePrivacyAgree(app, true)
    }
}
