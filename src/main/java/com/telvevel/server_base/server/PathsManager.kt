/*
 * Keeps in-memory snapshots of directory authorizations and user accounts and answers permission
 * and admin questions from them. The init block starts two IO coroutines that copy each emission
 * of the auth and user flows into state flows and refresh the admin field. Until the first
 * emissions arrive, getAuth returns NO_ACCESS and getAdmin returns null.
 */
package com.telvevel.server_base.server

import com.telvevel.protocol.model.StoreUser
import com.telvevel.server_base.domain.user_case.file.GetShareRootUseCase
import com.telvevel.server_base.domain.user_case.file.permission.GetAuthUseCase
import com.telvevel.server_base.domain.user_case.user.GetUserStoreUseCase
import com.telvevel.server_base.model.DirAuth
import com.telvevel.server_base.model.FileAuth
import com.telvevel.server_base.model.UserStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect

class PathsManager(
    private val getShareRootUseCase: GetShareRootUseCase,
    private val getUserStoreUseCase: GetUserStoreUseCase,
    private val getAuthUseCase: GetAuthUseCase
) {
    /** 管理员账户 */
    private var admin: StoreUser? = null

    private val mainScope = CoroutineScope(Dispatchers.IO)

    /** 数据根目录 */
    val shareRootPath : String by lazy {
        getShareRootUseCase.invoke()
    }

    /** 数据根目录名 */
    val shareRootDirName : String by lazy {
        getShareRootUseCase.getRootDirName()
    }

    private val _auth = MutableStateFlow(listOf<DirAuth>())
    /** 授权 */
    val auth: StateFlow<List<DirAuth>> = _auth

    private val _store = MutableStateFlow(listOf<UserStore>())
    /** 账号 */
    val store: StateFlow<List<UserStore>> = _store

    init {
        mainScope.launch {
            launch(Dispatchers.IO) {
                getAuthUseCase.getAllAuthFlow().collect { auths ->
                    _auth.value = auths
                }
            }
            launch(Dispatchers.IO){
                getUserStoreUseCase.invoke().collect{ stores ->
                    _store.value = stores
                    // The admin is re-picked on every emission, so a user set by setAdmin lasts
                    // only until the next one, and it becomes null when no stored user is an
                    // admin.
                    admin = stores.find { it.user.isAdmin }?.user
                }
            }
        }
    }

    fun getAdmin(): StoreUser? = admin

    fun getAuth(user: String, share: String): FileAuth {
        // With root "/data" and share "docs", this matches entries whose path is "/data/docs".
        val absolutePath = shareRootPath + "/" + share
        // The entry for this user whose path is root/share wins. No match gives
        // NO_ACCESS, and valueOf throws if the stored name is not a FileAuth.
        return _auth.value.find { it.user == user && it.absolutePath == absolutePath }?.auth?.run {
            FileAuth.valueOf(this)
        } ?: FileAuth.NO_ACCESS
    }


    /**
     * 获取虚拟路径
     */
    fun getRelativePath(path: String): String {
        // "/data/docs/a.txt" under root "/data" becomes "/docs/a.txt"; paths outside the root come
        // back unchanged.
        return if (path.startsWith(shareRootPath)) path.substring(shareRootPath.length) else path
    }

    /** 是否为管理员 */
    fun isAdmin(user: String) = admin != null && admin?.account == user

    /** 设置管理员 */
    fun setAdmin(user: StoreUser) {
        admin = user
    }
}
