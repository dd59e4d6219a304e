/*
 * Reads user stores and store users from the repositories and turns them into response objects.
 * Store reads go straight through to the user-store repository, either as one-shot suspend calls
 * or as flows. The two response methods rewrite each user's avatar into a full HTTP URL and remove
 * the password. The URL is built from the port dispatcher's local IP and HTTP port plus the share
 * root's avatar directory.
 */
package com.telvevel.server_base.domain.user_case.user

import com.telvevel.base.util.time.getCurrentTime
import com.telvevel.protocol.model.StoreUser
import com.telvevel.server_base.domain.repository.UserRepository
import com.telvevel.server_base.domain.repository.UserStoreRepository
import com.telvevel.server_base.domain.user_case.file.GetShareRootUseCase
import com.telvevel.server_base.model.UserStore
import com.telvevel.server_base.server.port.PortDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

class GetUserStoreUseCase(
    private val userRepository: UserRepository,
    private val userStoreRepository: UserStoreRepository,
    private val portDispatcher: PortDispatcher,
    private val getShareRootUseCase: GetShareRootUseCase
) {

    operator fun invoke(): Flow<List<UserStore>> {
        return userStoreRepository.getAllUserStoreFlow()
    }

    suspend fun getAllUserStore(): List<UserStore>? {
        return userStoreRepository.getAllUserStore()
    }

    suspend fun getAdminUserStore(): UserStore? {
        return userStoreRepository.getAdminUserStore()
    }

    suspend fun getUserStore(user: String): UserStore? {
        return userStoreRepository.getUserStore(user)
    }

    /**
     * filterNotNull drops null emissions, so collectors see nothing while this user has no store
     * and resume once one appears.
     */
    fun getUserStoreFlow(user: String): Flow<UserStore> {
        return userStoreRepository.getUserStoreFlow(user).filterNotNull()
    }


    private fun getStoreUserAvatarFullPath(avatar: String, account: String): String {
        val usedPort = portDispatcher.getUsedPort(PortDispatcher.HTTP_PORT)
        val baseUrl = "http://${portDispatcher.localIp.value}:$usedPort/dav"

        // The match ignores the extension, so "avatar_bob.jpg" matches account bob. The first
        // match in listing order wins, and a null listing leaves avatarFile null.
        val avatarFile = getShareRootUseCase.getAvatarDir().listFiles()
            ?.find { it.nameWithoutExtension == "avatar_$account" }

        // The key follows the avatar file's last-modified time, so the URL changes when that file
        // is replaced. With no matching file, the current time is used instead.
        val key = avatarFile?.lastModified() ?: getCurrentTime()

        return buildString {
            append(baseUrl)
            append("/")
            append(avatar.trimStart('/'))
            append("?key=")
            append(key)
        }
    }

    /**
     * A null user or an account the repository does not find both yield null. The avatar is only
     * rewritten when the stored user has one.
     */
    suspend fun responseStoreUser(user: String?): StoreUser? {
        if (user == null) return null
        val storedUser = userRepository.getUser(user)
        val avatar = storedUser?.avatar?.let {
            getStoreUserAvatarFullPath(
                it,
                user
            )
        }
        // Replaces the avatar and clears the password; every other field is kept
        return storedUser?.let {
            it.copy(
                avatar = avatar,
                password = null
            )
        }
    }

    /**
     * Users come from the user-store repository rather than userRepository. Each user's account
     * selects the avatar file whose time becomes the key.
     */
    suspend fun responseAllStoreUser(): List<StoreUser> {
        return userStoreRepository.getUser().map {
            // Replaces the avatar and clears the password; every other field is kept
            it.copy(
                avatar = it.avatar?.let { avatar ->
                    getStoreUserAvatarFullPath(
                        avatar,
                        account = it.account
                    )
                },
                password = null
            )
        }
    }
}
