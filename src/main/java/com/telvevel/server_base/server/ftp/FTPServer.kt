/*
 * Runs an Apache FtpServer whose file system is NativeFtpFileSystem and whose accounts come from
 * the PathsManager store. prepare does all setup on the IO dispatcher. It builds a listener from
 * ServerAddress.host() and a dispatched port, registers that listener and the user manager, keeps
 * the accounts in sync, and then calls startService. startService and stopService share the
 * factory, listener and ftpServer fields, so starting depends on prepare having configured the
 * factory.
 */
package com.telvevel.server_base.server.ftp

import android.annotation.SuppressLint
import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.server.PathsManager
import com.telvevel.server_base.server.port.PortDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import timber.log.Timber
import network.ServerAddress
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.Listener
import org.apache.ftpserver.listener.ListenerFactory

class FTPServer(
    private val mainScope: CoroutineScope,
    internal val pathsManager: PathsManager,
    private val portDispatcher: PortDispatcher,
    private val filePermissionUseCase: FilePermissionUseCase,
) {
    private var listener: Listener? = null

    private var ftpServer: FtpServer? = null

    /**
     * Holds 0 until a start succeeds; after that it holds the listener's port, or -1 when no
     * listener exists.
     */
    private val _port = MutableStateFlow(0)
    val port: StateFlow<Int> = _port

    private val ftpServerFactory = FtpServerFactory()

    fun prepare() {
        mainScope.launch(Dispatchers.IO) {
            val userManager = NativeUserManager(pathsManager)

            ftpServerFactory.setFileSystem {
                NativeFtpFileSystem(
                    it,
                    pathsManager,
                    filePermissionUseCase,
                )
            }
            listener = ListenerFactory().apply {
                setServerAddress(ServerAddress.host())
                this.port = portDispatcher.dispatchPort(PortDispatcher.SERVER_FTP_PORT)
            }.createListener()

            ftpServerFactory.addListener("default", listener)
            ftpServerFactory.userManager = userManager
            // Keep the FTP accounts in sync with the stored users
            launch {
                // collect does not return while the store stays active, so it runs in its own
                // child coroutine; otherwise startService below would never be reached.
                pathsManager.store.collect {
                    userManager.resetUsers(it)
                    Timber.tag("FTP_SERVER").i("update user: ${it.joinToString { i -> i.user.account }}")
                }
            }
            startService()
        }
    }

    @SuppressLint("MissingPermission")
    fun startService() {
        try {
            ftpServer = ftpServerFactory.createServer()
            Timber.tag("FTP_SERVER").i("start service (port:${listener?.port})")
            ftpServer?.start()
            _port.value = listener?.port ?: -1
        } catch (e: Exception) {
            Timber.tag("FTP_SERVER").e(e, "start service failed")
        }
    }

    fun stopService() {
        // The listener and factory are kept, so only the server object is dropped.
        ftpServer?.apply {
            Timber.tag("FTP_SERVER").i("stop service")
            stop()
            ftpServer = null
        }
    }
}
