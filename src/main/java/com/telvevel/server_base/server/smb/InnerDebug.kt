/*
 * Sends the SMB server's debug output to Timber under the SMB_SERVER tag. Text goes to debug level
 * whatever level is passed, exceptions go to error level, and setup and close do nothing.
 */
package com.telvevel.server_base.server.smb

import timber.log.Timber
import org.alfresco.config.ConfigElement
import org.alfresco.jlan.debug.DebugInterface
import org.alfresco.jlan.server.config.ServerConfiguration

/**
 * The SMB server's debug output, sent to the app's log. The server creates it by class name.
 */
class InnerDebug : DebugInterface {
    /**
     * A getter, so the tag is set again right before each log call.
     */
    private val logger get() = Timber.tag("SMB_SERVER")

    override fun close() = Unit

    override fun debugPrint(str: String) = logger.d(str)

    override fun debugPrint(str: String, level: Int) = debugPrint(str)

    override fun debugPrintln(str: String) = logger.d(str)

    override fun debugPrintln(str: String, level: Int) = debugPrintln(str)

    override fun debugPrintln(ex: Exception, level: Int) = logger.e(ex, "")

    override fun initialize(params: ConfigElement?, config: ServerConfiguration?) = Unit

    override fun getLogLevel(): Int = org.filesys.debug.Debug.Debug

    override fun hasDumpStackTrace() = true
}
