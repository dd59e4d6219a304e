/*
 * Wraps the folder search so that both ways of stepping through entries skip names the permission
 * check finds unreadable. Each path is built from the search's relative path and the entry name.
 */
package com.telvevel.server_base.server.smb

import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.isReadable
import org.alfresco.jlan.server.filesys.FileInfo
import org.alfresco.jlan.smb.server.disk.JavaFileSearchContext

/**
 * A folder search that leaves out what the user may not read.
 */
class NativeFileSearchContext(
    private val userName: String,
    private val filePermissionUseCase: FilePermissionUseCase,
) : JavaFileSearchContext() {

    /**
     * Backslashes become slashes, and a null relativePath gives "/name".
     */
    private fun isReadable(name: String) =
        filePermissionUseCase("${relativePath ?: ""}/$name".replace('\\', '/'), userName).isReadable

    override fun nextFileInfo(info: FileInfo): Boolean {
        // Stops at the first readable entry and returns false once the parent search runs out.
        while (super.nextFileInfo(info)) {
            if (isReadable(info.fileName)) return true
        }
        return false
    }

    override fun nextFileName(): String? {
        var name = super.nextFileName()
        while (name != null && !isReadable(name)) name = super.nextFileName()
        return name
    }
}
