/*
 * Adapts the app's single stored account to the Apache FtpServer User interface, so the FTP server
 * checks logins against UserStore and roots every session at the share path from PathsManager.
 * Answers come from those two collaborators or from fixed values, and most of them log the call
 * under the FTP_SERVER tag first.
 */
package com.telvevel.server_base.server.ftp

import android.annotation.SuppressLint
import com.telvevel.server_base.model.UserStore
import com.telvevel.server_base.server.PathsManager
import timber.log.Timber
import org.apache.ftpserver.ftplet.Authority
import org.apache.ftpserver.ftplet.AuthorizationRequest
import org.apache.ftpserver.ftplet.User
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginRequest
import org.apache.ftpserver.usermanager.impl.TransferRateRequest
import org.apache.ftpserver.usermanager.impl.WritePermission
import org.apache.ftpserver.usermanager.impl.WriteRequest

class NativeUser(
    private val store: UserStore,
    private val pathsManager: PathsManager
) :
    User {
    /**
     * Each call builds a fresh list holding one WritePermission, so every session may write. The
     * also/let chain only adds a log line before the value is produced.
     */
    override fun getAuthorities(): MutableList<Authority> =
        also { Timber.tag("FTP_SERVER").i("====user==== getAuthorities") }.let {
            mutableListOf(WritePermission())
        }

    /**
     * The requested authority class is logged but not used for filtering. The same single
     * WritePermission list comes back for any class, including null.
     */
    override fun getAuthorities(authorityClass: Class<out Authority>?): MutableList<Authority> =
        also { Timber.tag("FTP_SERVER").i("====user==== getAuthorities: ${authorityClass?.name}") }.let {
            mutableListOf(WritePermission())
        }

    @SuppressLint("BinaryOperationInTimber")
    override fun authorize(request: AuthorizationRequest?): AuthorizationRequest? {
        if (request is ConcurrentLoginRequest) {
            Timber.tag("FTP_SERVER").i(
                "====user==== 判断连接数量，验证是否允许登录 concurrentLogins=${request.concurrentLogins}, " +
                        "maxConcurrentLogins=${request.maxConcurrentLogins}, " +
                        "concurrentLoginsFromThisIP=${request.concurrentLoginsFromThisIP}, " +
                        "maxConcurrentLoginsPerIP=${request.maxConcurrentLoginsPerIP}, "
            )
        } else if (request is WriteRequest) {
            Timber.tag("FTP_SERVER").i("====user==== 校验是否可写")
        } else if (request is TransferRateRequest) {
            Timber.tag("FTP_SERVER").i("====user==== 校验TransferRate")
        } else {
            Timber.tag("FTP_SERVER").i("====user==== 校验其他:${request?.javaClass?.name}")
        }
        return request
    }

    /**
     * Fixed true, so this object never reports the account as disabled.
     */
    override fun getEnabled(): Boolean =
        also { Timber.tag("FTP_SERVER").i("====user==== 用户是否可用？") }.let { true }

    /**
     * Read from PathsManager on each call rather than cached here.
     */
    override fun getHomeDirectory(): String? =
        also { Timber.tag("FTP_SERVER").i("====user==== getHomeDirectory") }.let {
            pathsManager.shareRootPath
        }


    override fun getMaxIdleTime(): Int =
        also { Timber.tag("FTP_SERVER").i("====user==== getMaxIdleTime") }.let { 0 }

    /**
     * Read from the store on each call, so the login name follows the currently stored account.
     */
    override fun getName(): String =
        store.user.account

    /**
     * A null stored password becomes an empty string.
     */
    override fun getPassword(): String =
        store.user.password ?: ""
}
