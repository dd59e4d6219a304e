package com.telvevel.server_base.server.smb

import kotlinx.coroutines.flow.StateFlow

interface ISMBServer {
    /** The SMB TCP port once the server is active, else -1. */
    val port: StateFlow<Int>

    /** "Startup", "Active", "Shutdown" or "Error". */
    val state: StateFlow<String>

    fun startService()

    fun stopService()
}
