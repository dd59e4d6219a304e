/*
 * Keeps the set of online accounts and publishes it as a StateFlow of display rows for observers.
 * An account joins through a login or heartbeat call (addOnlineUser, onOnlineUserHeart) or a
 * WebSocket connection (addWsConnect). It leaves when two minutes pass without a heartbeat, or
 * when its last WebSocket session closes. Every public method is @Synchronized on the instance, so
 * the plain maps below are only changed under that lock. Each change ends by rebuilding the whole
 * list from the maps.
 */
package com.telvevel.server_base.domain.user_case.user

import com.telvevel.base.util.time.currentTime
import com.telvevel.base.util.time.formatTime
import com.telvevel.server_base.domain.model.OnLineUserInfo
import com.telvevel.server_base.domain.user_case.file.GetShareRootUseCase
import com.telvevel.server_base.model.UserStore
import timber.log.Timber
import io.ktor.http.cio.websocket.CloseReason
import io.ktor.http.cio.websocket.DefaultWebSocketSession
import io.ktor.http.cio.websocket.close
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 用于管理在线用户
 */
class UserStatusManager(
    private val getUserStoreUseCase: GetUserStoreUseCase,
    private val getShareRootUseCase: GetShareRootUseCase
) {

    private val mainScope = CoroutineScope(Dispatchers.IO)

    /**
     * Open WebSocket sessions per account; an account may hold several at once.
     */
    private val wsHolder = linkedMapOf<String, MutableList<DefaultWebSocketSession>>()
    private val onLineUserFlow = linkedMapOf<String, Flow<UserStore>>()
    private val onLineUserHeartJob = linkedMapOf<String, Job>()

    private val _onLineUser = MutableStateFlow(listOf<OnLineUserInfo>())
    val onLineUser: StateFlow<List<OnLineUserInfo>> = _onLineUser

    /**
     * 用户的登录时间
     */
    private val _userLoginTime = linkedMapOf<String, Long>()

    private fun updateOnLineUserList() {
        // Rebuilds every row from the current maps instead of patching one entry, so the order
        // follows the insertion order of onLineUserFlow.
        _onLineUser.value = onLineUserFlow.map { (account, flow) ->
            val loginTime = _userLoginTime[account] ?: -1L
            // A missing login time maps to -1, which is shown as "-".
            val loginTimeText = if (loginTime <= 0) {
                "-"
            } else {
                val todayZeroTime = Calendar.getInstance().apply {
                    timeInMillis = currentTime
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                }.timeInMillis
                val yesterdayZeroTime = todayZeroTime - TimeUnit.DAYS.toMillis(1)
                val zeroTimeOfThisYear = Calendar.getInstance().apply {
                    timeInMillis = currentTime
                    set(Calendar.DAY_OF_YEAR, 1)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                }.timeInMillis
                // Example: now is 10:00 and the login was at 23:00 the day before. That is neither
                // after today's midnight nor at or before yesterday's midnight, so it is shown as
                // yesterday 23:00.
                when {
                    loginTime > todayZeroTime -> {
                        "今天 ${loginTime.formatTime("HH:mm")} 登录"
                    }
                    loginTime <= yesterdayZeroTime -> {
                        // Older logins drop the year while they are still within the current year.
                        val format = if (loginTime > zeroTimeOfThisYear) {
                            "MM-dd HH:mm"
                        } else {
                            "yyyy-MM-dd HH:mm"
                        }
                        loginTime.formatTime(format) + " 登录"
                    }
                    else -> {
                        "昨天 ${loginTime.formatTime("HH:mm")} 登录"
                    }
                }
            }
            OnLineUserInfo(
                account = account,
                userStore = flow,
                loginTime = loginTime,
                loginTimeFormat = loginTimeText,
                nativeFileRootDir = File(getShareRootUseCase.invoke())
            )
        }
    }

    @Synchronized
    fun addOnlineUser(userAccount: String) {
        _userLoginTime[userAccount] = currentTime
        // A repeated login keeps the existing store flow; only the login time is refreshed.
        if (onLineUserFlow[userAccount] == null) {
            onLineUserFlow[userAccount] = getUserStoreUseCase.getUserStoreFlow(userAccount)
        }
        updateOnLineUserList()
        // Starts the two-minute timeout. The account is already in onLineUserFlow here, so the
        // heartbeat call does not loop back into this method.
        onOnlineUserHeart(userAccount)
    }

    @Synchronized
    fun addWsConnect(userAccount: String, session: DefaultWebSocketSession) {
        _userLoginTime[userAccount] = currentTime
        if (onLineUserFlow[userAccount] == null) {
            onLineUserFlow[userAccount] = getUserStoreUseCase.getUserStoreFlow(userAccount)
        }
        updateOnLineUserList()
        wsHolder.getOrPut(userAccount, ::arrayListOf).add(session)
        Timber.tag("web_socket").i("new connect from $userAccount")
        // Waits off the lock for the session to close, then removes it, so closed sessions leave
        // wsHolder by themselves.
        mainScope.launch {
            try {
                val reason = session.closeReason.await()
                removeWsConnect(userAccount, session, "code = ${reason?.code}, msg = ${reason?.message}")
            } catch (e: Exception) {
                Timber.tag("web_socket").e(e, "await for close error")
            }
        }
    }

    @Synchronized
    fun onOnlineUserHeart(userAccount: String) {
        // A heartbeat from an unknown account counts as a login. The lock is reentrant, so this
        // nested call is allowed and starts the timer itself.
        if (onLineUserFlow[userAccount] == null) {
            addOnlineUser(userAccount)
            return
        }
        // Cancelling the previous timer makes each heartbeat restart the full 120000 ms window.
        onLineUserHeartJob[userAccount]?.cancel()
        onLineUserHeartJob[userAccount] = mainScope.launch {
            delay(2 * 60 * 1000L)
            removeOnlineUser(userAccount)
        }
    }

    @Synchronized
    fun removeOnlineUser(userAccount: String) {
        // Closes are launched rather than awaited, so the lock is not held while closing. Each
        // close later reaches removeWsConnect through the watcher started in addWsConnect.
        wsHolder.getOrPut(userAccount, ::arrayListOf).forEach {
            mainScope.launch {
                it.close(CloseReason(CloseReason.Codes.NORMAL, ""))
            }
        }
        onLineUserFlow.remove(userAccount)
        updateOnLineUserList()
    }

    @Synchronized
    fun removeWsConnect(userAccount: String, session: DefaultWebSocketSession, reason: String?) {
        val holder = wsHolder.getOrPut(userAccount, ::arrayListOf)
        holder.remove(session)
        // The account goes offline only when its last session is gone.
        if (holder.size == 0) {
            onLineUserFlow.remove(userAccount)
            updateOnLineUserList()
        }
        Timber.tag("web_socket").i("session close($userAccount): $reason")
    }
}
