/*
 * Logs a user in, registering the very first account as admin and setting up its store and admin
 * path. Later logins are checked against the stored MD5 password hash before a LoginInfo is built.
 * Both login paths end in generateResponse, which performs the actual login through loginUseCase
 * and adds the admin flag and device info. The admin can also register member accounts once the
 * admin, the account and the caller are checked. Every failure is thrown as a UseCaseException
 * carrying a message, not returned through RemoteData.
 */
package com.telvevel.server_base.domain.user_case.user

import com.telvevel.base.util.encrypt.md5
import com.telvevel.protocol.model.NasDeviceInfoRemote
import com.telvevel.protocol.model.RemoteData
import com.telvevel.protocol.model.StoreUser
import com.telvevel.protocol.model.response.LoginInfo
import com.telvevel.protocol.model.response.LoginParam
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.UserRepository
import com.telvevel.server_base.domain.user_case.device.GetDeviceInfoUseCase
import com.telvevel.server_base.model.UserStore
import com.telvevel.server_base.server.PathsManager
import timber.log.Timber

class LoginAndRegisterUseCase(
    private val loginUseCase: LoginUseCase,
    private val registerUseCase: RegisterUseCase,
    private val userRepository: UserRepository,
    private val getDeviceInfoUseCase: GetDeviceInfoUseCase,
    private val initUserStoreUseCase: InitUserStoreUseCase,
    private val getUserStoreUseCase: GetUserStoreUseCase,
    private val pathsManager: PathsManager,
    private val userStatusManager: UserStatusManager,
) {

    /**
     * Checks the parameters again so the non-null assertions below cannot fail, then wraps the
     * login result with isAdmin and the current device info.
     */
    private suspend fun generateResponse(param: LoginParam, isAdmin: Boolean): RemoteData<LoginInfo> {
        verifyParam(param)
        val deviceInfo = getDeviceInfoUseCase.invoke()
        return RemoteData.success(
            LoginInfo(
                loginUseCase.invoke(param.user!!, param.password!!), isAdmin, deviceInfo
            )
        )
    }

    suspend operator fun invoke(param: LoginParam): RemoteData<*> {
        verifyParam(param)
        val user = param.user!!
        val password = param.password!!.lowercase()
        // Lowercasing before hashing means "AbC" and "abc" give the same digest, so either one
        // passes the comparison below.
        val md5Password = md5(password)
        val userCount = userRepository.getUserCount()
        Timber.tag("LoginAndRegisterUseCase").d("get user count -> $user, $userCount")
        // The admin branch always returns early, so the elvis throw below applies only when the
        // store lookup finds no such user.
        val store = if (userCount == 0) { // the first user to log in is registered as admin
            val admin = registerUseCase.invoke(param.phone, user, password = password, isAdmin = true)
            pathsManager.setAdmin(admin)
            initUserStoreUseCase(user, true)
            return generateResponse(param, true)
        } else {
            getUserStoreUseCase.getUserStore(user)
        } ?: throw UseCaseException("用户不存在")
        Timber.tag("LoginAndRegisterUseCase").d("get login user($user) -> $store")
        if (store.user.password != md5Password) {
            throw UseCaseException("用户名或密码错误")
        }
        // The user is marked online only after the password hash matches.
        userStatusManager.addOnlineUser(user)
        val isAdmin = store.user.isAdmin
        return generateResponse(param, isAdmin)
    }

    /*
        Register a member account.
        Only the admin account bound to this device may do so.
     */
    suspend fun registerAccountByAdmin(
        adminAccount: String? = null,
        account: String?,
        name: String?,
        password: String?,
        forceRun: (suspend () -> Unit) = {},
    ): RemoteData<*> {
        if (account.isNullOrEmpty()) {
            throw UseCaseException("账号不能为空")
        }
        if (password.isNullOrEmpty()) {
            throw UseCaseException("密码不能为空")
        }
        val adminUserStore = getUserStoreUseCase.getAdminUserStore()
        if (adminUserStore == null) {
            throw UseCaseException("该设备未绑定管理员账户")
        }
        val preUserStore = getUserStoreUseCase.getUserStore(account)
        if (preUserStore != null) {
            throw UseCaseException("该账户已存在")
        }
        // This runs after the lookups, so a missing admin or an existing account is reported
        // before a wrong caller.
        if (adminUserStore.user.account != adminAccount) {
            throw UseCaseException("只有管理员才能注册成员账户")
        }
        // Runs only after every check has passed and before the member is registered; by default
        // it does nothing.
        forceRun()
        // A missing name falls back to the account, so account "bob" with a null name registers
        // the name "bob".
        val newUser = registerUseCase.invoke(
            account = account,
            name = name ?: account,
            password = password.lowercase(),
            isAdmin = false
        )
        initUserStoreUseCase.invoke(account, false)
        return RemoteData.success(newUser)
    }

    /**
     * Only null is rejected here, so empty strings pass, unlike the empty checks in
     * registerAccountByAdmin.
     */
    fun verifyParam(param: LoginParam) {
        val user = param.user
        val password = param.password
        if (user == null) {
            throw UseCaseException("账号不能为空")
        }
        if (password == null) {
            throw UseCaseException("密码不能为空")
        }
    }
}
