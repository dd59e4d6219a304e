/*
 * Serves the FTP server's user lookups from a list of NativeUser built from UserStore entries.
 * resetUsers replaces the whole list, and every lookup, existence check and authentication
 * searches whichever list is current at that moment. Admin status comes from PathsManager.
 */
package com.telvevel.server_base.server.ftp

import com.telvevel.base.util.encrypt.md5
import com.telvevel.server_base.model.UserStore
import com.telvevel.server_base.server.PathsManager
import org.apache.ftpserver.ftplet.Authentication
import org.apache.ftpserver.ftplet.AuthenticationFailedException
import org.apache.ftpserver.ftplet.FtpException
import org.apache.ftpserver.ftplet.User
import org.apache.ftpserver.ftplet.UserManager
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication

/**
 * The stored accounts as FTP users. The app manages the accounts, so FTP can't save or delete them.
 */
class NativeUserManager(private val pathsManager: PathsManager) : UserManager {
    /**
     * Volatile so that a list swapped in by resetUsers is seen by FTP session threads; the list is
     * replaced, never changed in place.
     */
    @Volatile
    private var users = listOf<NativeUser>()

    fun resetUsers(stores: List<UserStore>) {
        users = stores.map { NativeUser(it, pathsManager) }
    }

    /**
     * A null name matches no user; if names repeat, the first one wins.
     */
    override fun getUserByName(username: String?): User? = users.find { it.name == username }

    override fun getAllUserNames(): Array<String> = users.map { it.name }.toTypedArray()

    override fun delete(username: String?) = throw FtpException("accounts are managed by the app")

    override fun save(user: User?) = throw FtpException("accounts are managed by the app")

    override fun doesExist(username: String?) = getUserByName(username) != null

    /** As at login, the lowercased password's md5 must equal the stored one. */
    override fun authenticate(authentication: Authentication?): User {
        val auth = authentication as? UsernamePasswordAuthentication
        val user = getUserByName(auth?.username)
        // Authentication of another type, an unknown name or a null password all fall through to
        // the throw.
        if (user != null && auth?.password != null && md5(auth.password.lowercase()) == user.password) {
            return user
        }
        throw AuthenticationFailedException("Authentication failed")
    }

    /**
     * Null when PathsManager reports no admin.
     */
    override fun getAdminName(): String? = pathsManager.getAdmin()?.account

    override fun isAdmin(username: String?) = username != null && pathsManager.isAdmin(username)
}
