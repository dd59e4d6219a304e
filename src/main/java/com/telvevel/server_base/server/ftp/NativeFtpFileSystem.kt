/*
 * Resolves FTP paths for one session into NativeFtpFile objects backed by files under the share
 * root. getFile turns an absolute path, or one relative to the working directory, into a
 * normalized virtual path. changeWorkingDirectory keeps that directory as session state and
 * accepts only readable directories.
 */
package com.telvevel.server_base.server.ftp

import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.server.PathsManager
import java.io.File
import org.apache.ftpserver.ftplet.FileSystemView
import org.apache.ftpserver.ftplet.FtpFile
import org.apache.ftpserver.ftplet.User

/**
 * One user's view of the share root: virtual paths start at "/" (the root) and ".." never leaves it.
 */
internal class NativeFtpFileSystem(
    private val user: User,
    private val pathsManager: PathsManager,
    private val filePermissionUseCase: FilePermissionUseCase,
) : FileSystemView {
    /**
     * Always a normalized virtual path, because it is only ever set from getFile's result.
     */
    private var workingDirectory = "/"

    override fun getHomeDirectory(): FtpFile = getFile("/")

    override fun getWorkingDirectory(): FtpFile = getFile(workingDirectory)

    override fun changeWorkingDirectory(dir: String): Boolean {
        val file = getFile(dir)
        // On refusal the working directory stays as it was.
        if (!file.isDirectory || !file.isReadable) return false
        workingDirectory = file.absolutePath
        return true
    }

    override fun getFile(file: String): FtpFile {
        val segments = ArrayDeque<String>()
        val path = if (file.startsWith("/")) file else "$workingDirectory/$file"
        // Empty and "." segments are skipped, and ".." pops one segment. For example, working
        // directory /a/b with ../../../c gives [c], because a pop on an empty deque is ignored.
        for (segment in path.split("/")) {
            when (segment) {
                "", "." -> Unit
                ".." -> segments.removeLastOrNull()
                else -> segments.addLast(segment)
            }
        }
        // No segments gives "/", the share root itself.
        val virtualPath = segments.joinToString("/", prefix = "/")
        return NativeFtpFile(
            virtualPath,
            File(pathsManager.shareRootPath + virtualPath),
            user,
            filePermissionUseCase,
            pathsManager
        )
    }

    override fun isRandomAccessible() = true

    override fun dispose() = Unit
}
