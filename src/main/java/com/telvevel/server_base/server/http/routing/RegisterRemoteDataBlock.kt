package com.telvevel.server_base.server.http.routing

/**
 * Run by registerAccountByAdmin before the member is stored: reports the new user to the cloud,
 * under its name or else its account.
 */
class RegisterRemoteDataBlock(
    private val routing: MainRouting,
    private val name: String?,
    private val account: String
) : suspend () -> Unit {
    override suspend fun invoke() = routing.reportNewUserDeviceInfo(name ?: account, account)
}
