/*
 * Uploads a newly added user's name and account to the remote server as a one-element StoreUser
 * array; exceptions are logged rather than propagated to the caller.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.StoreUser
import timber.log.Timber

internal suspend fun MainRouting.reportNewUserDeviceInfo(
    userName: String,
    userAccount: String
) {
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
        Timber.tag("Routing_UseCase").e(e, "管理员添加新用户->上报失败")
    }
}
