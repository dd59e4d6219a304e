/*
 * Changes a stored user's password, where login is the caller and target is the user whose
 * password changes. The original password is checked unless an administrator changes someone
 * else's. The new password is lowercased, MD5-hashed and written back with a fresh updateTime.
 */
package com.telvevel.server_base.domain.user_case.user

import com.telvevel.base.util.encrypt.md5
import com.telvevel.base.util.time.getCurrentTime
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.UserRepository

class UpdatePasswordUseCase(
    private val userRepository: UserRepository
) {
    /**
     * @param target 需要修改密码的目标用户名
     * @param originPwd 需要修改密码的目标用户名的原始密码
     * @param updatePwd 修改后的密码
     */
    suspend operator fun invoke(login: String?, target: String?, originPwd: String?, updatePwd: String?) {
        login ?: throw UseCaseException("用户不存在")
        target?: throw UseCaseException("用户不存在")
        updatePwd ?: throw UseCaseException("密码为空")

        val targetNewPass = md5(updatePwd.lowercase())
        var needVerify = true
        // Verification is skipped only when login differs from target and equals the admin user's
        // account, so an admin changing its own password must still give the original.
        if (login != target && login == userRepository.getAdminUser()?.account) {
            /*
             * 管理员修改其他用户的密码时无需校验原始密码
             */
            needVerify = false
        }

        val userUpdate = userRepository.getUser(target) ?: throw UseCaseException("用户不存在")

        if (needVerify) {
            // originPwd is needed only on this path, so a null is accepted when the admin skips
            // verification.
            originPwd ?: throw UseCaseException("密码为空")
            val targetOriginPass = md5(originPwd.lowercase())
            if (userUpdate.password != targetOriginPass) {
                throw UseCaseException("密码错误")
            }
        }

        val userNew = userUpdate.copy(
            password = targetNewPass,
            updateTime = getCurrentTime()
        )
        userRepository.createUser(userNew)
    }

}
