package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.StoreUser
import logging.Logger2

internal suspend fun MainRouting.reportNewUserDeviceInfo(
    userName: String,
    userAccount: String
) {
    // Upload exceptions are logged and swallowed, so the caller never sees reporting failures.
    try {
        remoteServer.uploadDeviceInfo(
            false, arrayOf(
                StoreUser(
                    name = userName,
                    account = userAccount
                )
            )
        )
    } catch (e: Exception) {
        Logger2.tag("Routing_UseCase").error(e, "管理员添加新用户->上报失败")
    }
}
