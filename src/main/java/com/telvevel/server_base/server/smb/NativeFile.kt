package com.telvevel.server_base.server.smb

import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.isWritable
import org.alfresco.jlan.server.filesys.FileAttribute
import org.alfresco.jlan.smb.server.disk.JavaNetworkFile
import java.io.File

/**
 * A file of the share, opened for one user.
 */
class NativeFile(file: File, private val virtualPath: String) : JavaNetworkFile(file, virtualPath) {

    /** Marks the file read-only when the user may not write it. */
    fun init(userName: String, filePermissionUseCase: FilePermissionUseCase) {
        if (!filePermissionUseCase(virtualPath.replace('\\', '/'), userName).isWritable) {
            setAttributes(fileAttributes or FileAttribute.ReadOnly)
        }
    }
}
