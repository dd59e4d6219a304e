/*
 * Runs an embedded JLAN CIFS/SMB server that exposes the PathsManager share root as one disk share
 * named "share". prepare() collects the store flow, and each emission first shuts down the running
 * servers. Then, if the user list is non-empty, it builds a new InternalJLANCifsServer from the
 * raw XML config, applies pools, share, dispatched ports and debug settings, registers the users
 * and starts every configured server. Status events from the SMB server come back through Listener
 * into state, and port is filled in once that server reports Active.
 */
package com.telvevel.server_base.server.smb

import android.content.Context

import com.snowskunk.nas.server.R
import com.telvevel.protocol.model.StorageInfoRemote
import com.telvevel.protocol.model.StoreUser
import com.telvevel.server_base.domain.user_case.device.GetDeviceInfoUseCase
import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.UserStore
import com.telvevel.server_base.server.PathsManager
import com.telvevel.server_base.server.port.PortDispatcher

import timber.log.Timber

import java.io.InputStreamReader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

import org.alfresco.jlan.app.JLANCifsServer
import org.alfresco.jlan.app.XMLServerConfiguration
import org.alfresco.jlan.debug.DebugConfigSection
import org.alfresco.jlan.server.NetworkServer
import org.alfresco.jlan.server.ServerListener
import org.alfresco.jlan.server.auth.UserAccount
import org.alfresco.jlan.server.auth.UserAccountList
import org.alfresco.jlan.server.config.CoreServerConfigSection
import org.alfresco.jlan.server.config.GlobalConfigSection
import org.alfresco.jlan.server.config.SecurityConfigSection
import org.alfresco.jlan.server.config.ServerConfiguration
import org.alfresco.jlan.server.filesys.DiskDeviceContext
import org.alfresco.jlan.server.filesys.DiskSharedDevice
import org.alfresco.jlan.server.filesys.FilesystemsConfigSection
import org.alfresco.jlan.server.filesys.SrvDiskInfo
import org.alfresco.jlan.smb.server.CIFSConfigSection

class CifsServer(
    private val context: Context,
    private val mainScope: CoroutineScope,
    private val pathsManager: PathsManager,
    private val portDispatcher: PortDispatcher,
    private val filePermissionUseCase: FilePermissionUseCase,
    private val getDeviceInfoUseCase: GetDeviceInfoUseCase
): ISMBServer {

    /**
     * Holds the most recently built instance. It stays null until the first non-empty list, so
     * startService and stopService return at once before then. An empty list stops it but leaves
     * it assigned.
     */
    private var internalCifsServer: InternalJLANCifsServer? = null

    /**
     * Stays -1 until a server reports Active. It is written only on that event.
     */
    private val _port = MutableStateFlow(-1)
    override val port: StateFlow<Int> = _port

    /**
     * Text form of the last ServerListener status. It starts as "Shutdown" before any server
     * exists.
     */
    private val _state = MutableStateFlow("Shutdown")
    override val state: StateFlow<String> = _state

    fun prepare() {
        mainScope.launch {
            launch {
                // The collect lambda handles one emission at a time, so a rebuild finishes before
                // the next list is processed.
                pathsManager.store.collect { list ->
                    stopService()
                    // With no users the server stays down and nothing new is built.
                    if (list.isEmpty()) return@collect

                    val inputStream = context.resources.openRawResource(R.raw.cifs_config)
                    val localServerConfiguration = XMLServerConfiguration()
                    localServerConfiguration.loadConfiguration(InputStreamReader(inputStream))
                    val deviceInfo = getDeviceInfoUseCase()
                    // Only the first storage entry is used for disk size. With no entries it is
                    // null, and the share gets no disk information.
                    val serverInfo = deviceInfo.storage.getOrNull(0)

                    val server = InternalJLANCifsServer(localServerConfiguration, serverInfo)
                    internalCifsServer = server
                    // prepare must run before startService: it fills in the sections that
                    // createServer and the started servers read.
                    server.prepare()
                    server.updateUser(list.map(UserStore::user))
                    startService()
                }
            }
        }
    }

    override fun startService() {
        val internalCifsServer = internalCifsServer ?: return
        try {
            with(internalCifsServer) {
                createServer()
                // createServer has just appended the NetBIOS server (if enabled) and the SMB
                // server to rootConfig, and each is started in order.
                for (i in 0 until rootConfig.numberOfServers()) {
                    rootConfig.getServer(i).startServer()
                }
                Timber.tag("SMB_SERVER").i("startService success: server num = ${rootConfig.numberOfServers()}")
            }
        } catch (e: Exception) {
            // Any failure while creating or starting is only logged. state changes only through
            // listener events.
            Timber.tag("SMB_SERVER").e(e, "startService failed")
        }
    }


    override fun stopService() {
        val internalCifsServer = internalCifsServer ?: return
        val numServers = internalCifsServer.rootConfig.numberOfServers()
        // Zero servers means createServer never added any, so there is nothing to shut down.
        if (numServers == 0) return
        Timber.tag("SMB_SERVER").i("stop server number: ${internalCifsServer.rootConfig.numberOfServers()}")
        for (i in 0 until numServers) {
            internalCifsServer.rootConfig.getServer(i).shutdownServer(true)
        }
    }

    /**
     * 实际的 Cifs 处理逻辑类，在加载的配置之上定制一些初始化配置
     */
    inner class InternalJLANCifsServer(
        val rootConfig: ServerConfiguration = ServerConfiguration("root"),
        val deviceInfo: StorageInfoRemote?
    ) : JLANCifsServer() {

        /**
         * These casts require the XML to define CIFS, Security and Filesystems sections. Otherwise
         * the first access throws.
         */
        private val cifsConfig: CIFSConfigSection by lazy {
            rootConfig.getConfigSection("CIFS") as CIFSConfigSection
        }

        private val securityConfig: SecurityConfigSection by lazy {
            rootConfig.getConfigSection("Security") as SecurityConfigSection
        }
        private val fileConfig: FilesystemsConfigSection by lazy {
            rootConfig.getConfigSection("Filesystems") as FilesystemsConfigSection
        }

        /**
         *  CIFS Server port 动态配置
         */
        private fun initCIFSConfig() {
            // Ports come from the dispatcher rather than the XML. They are written here, before
            // createServer reads this section.
            cifsConfig.tcpipSMBPort =
                portDispatcher.dispatchPort(PortDispatcher.SMB_TCP_IP)

            cifsConfig.sessionPort =
                portDispatcher.dispatchPort(PortDispatcher.SMB_SESSION)

            cifsConfig.nameServerPort =
                portDispatcher.dispatchPort(PortDispatcher.SMB_NAME_SERVER)

            cifsConfig.datagramPort =
                portDispatcher.dispatchPort(PortDispatcher.SMB_DATAGRAM)
        }

        private fun initCoreServerConfigSection() {
            // The section is built against rootConfig and not kept locally. The same holds for
            // GlobalConfigSection in prepare.
            val coreServerConfigSection = CoreServerConfigSection(rootConfig)
            // The three arrays are read by index together, e.g. index 3 pairs size 66000 with 5
            // and 50.
            coreServerConfigSection.setMemoryPool(
                intArrayOf(256, 4096, 16384, 66000),
                intArrayOf(20, 20, 5, 5),
                intArrayOf(100, 50, 50, 50)
            )
            coreServerConfigSection.setThreadPool(25, 50)
            coreServerConfigSection.threadPool.setDebug(true)
        }

        private fun initDebugConfig() {
            val config = DebugConfigSection(rootConfig)
            config.setDebug(InnerDebug::class.java.name, null)
            cifsConfig.sessionDebugFlags = 1
        }

        /**
         * 初始化文件系统
         */
        private fun initFileConfig() {
            // Drops any "share" defined in the XML so the DiskDriver-backed share below is the
            // only one with that name.
            if (fileConfig.shares.findShare("share") != null) {
                fileConfig.shares.deleteShare("share")
            }
            val diskDriver = DiskDriver(pathsManager, filePermissionUseCase)
            val ctx =
                DiskDeviceContext(pathsManager.shareRootPath, "share").apply {
                    // Without storage info the share reports no disk size.
                    diskInformation = if (deviceInfo == null) null else {
                        SrvDiskInfo(
                            deviceInfo.total,
                            1,
                            1,
                            deviceInfo.free
                        )
                    }
                }
            val sharedDevice = DiskSharedDevice("share", diskDriver, ctx)
            Timber.tag("SMB_SERVER").i("add share: shareName(deviceName):share, path:${pathsManager.shareRootPath}")
            // The filesystem is started before the share is registered with the Filesystems
            // section.
            ctx.startFilesystem(sharedDevice)
            fileConfig.addShare(sharedDevice)
        }

        fun createServer() {
            val cifsSection = rootConfig.getConfigSection("CIFS") as CIFSConfigSection
            // The NetBIOS server is added only when the CIFS section enables it. The SMB server is
            // always added.
            if (cifsSection.hasNetBIOSSMB()) {
                val server = createNetBIOSServer(rootConfig)
                rootConfig.addServer(server)
            }
            val server = createSMBServer(rootConfig)
            // Only the SMB server gets the listener, so state and port reflect its events, not the
            // NetBIOS server's.
            server?.addServerListener(smbListener)
            rootConfig.addServer(server)
        }

        /**
         * Called once per instance, before updateUser and createServer.
         */
        fun prepare() {
            initCoreServerConfigSection()
            GlobalConfigSection(rootConfig)
            initFileConfig()
            initCIFSConfig()
            initDebugConfig()
            Timber.tag("SMB_SERVER").i("after init config")
        }

        fun updateUser(user: List<StoreUser>) {
            // New users are appended to any account list already loaded from the XML. A new list
            // is created only when none exists.
            var userAccounts = securityConfig.userAccounts
            if (userAccounts == null) userAccounts = UserAccountList()
            user.forEach {
                val userAccount = UserAccount(it.account, it.password)
                // Every user is granted the single "share" and has the share root as home
                // directory.
                userAccount.addShare("share")
                userAccount.homeDirectory = pathsManager.shareRootPath
                userAccount.isAdministrator = it.isAdmin
                userAccounts.addUser(userAccount)
            }
            securityConfig.userAccounts = userAccounts
        }

        inner class Listener : ServerListener {

            override fun serverStatusEvent(
                server: NetworkServer,
                status: Int
            ) {
                // Any status outside the five listener constants becomes "UNKNOWN".
                _state.value = when (status) {
                    ServerListener.ServerStartup -> "Startup"
                    ServerListener.ServerActive -> "Active"
                    ServerListener.ServerShutdown -> "Shutdown"
                    ServerListener.ServerError -> "Error"
                    ServerListener.ServerCustomEvent -> "CustomEvent"
                    else -> "UNKNOWN"
                }
                if (status == ServerListener.ServerActive) {
                    // The published port is the TCP/IP SMB port dispatched in initCIFSConfig.
                    _port.value = cifsConfig.tcpipSMBPort
                }
            }
        }

        /**
         * Initialized when the instance is constructed, so it is set before createServer can
         * attach it.
         */
        private val smbListener = Listener()
    }




}
