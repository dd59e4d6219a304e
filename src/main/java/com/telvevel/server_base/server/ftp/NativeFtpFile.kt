/*
 * Adapts a java.io.File to Apache FtpServer's FtpFile for one user, with paths shown relative to
 * PathsManager. Each read or write check combines the user's permission from FilePermissionUseCase
 * with the file system's own flags. delete, move, mkdir, listing and both stream methods refuse or
 * throw when that check fails. listFiles builds child instances by appending names to this file's
 * virtual path, and equality and hashing both use the canonical path.
 */
package com.telvevel.server_base.server.ftp

import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.isReadable
import com.telvevel.server_base.model.isWritable
import com.telvevel.server_base.server.PathsManager
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import org.apache.ftpserver.ftplet.FtpFile
import org.apache.ftpserver.ftplet.User

internal class NativeFtpFile(
    internal val fileName: String,
    private val file: File,
    private val user: User,
    private val filePermissionUseCase: FilePermissionUseCase,
    private val pathsManager: PathsManager,
) : FtpFile {
    /**
     * Example: a directory whose relative path is "docs" becomes "docs/" and then "/docs/"; a path
     * already starting with "/" is returned as built.
     */
    override fun getAbsolutePath(): String {
        val filePath = buildString {
            append(pathsManager.getRelativePath(file.absolutePath))
            if (isDirectory) {
                append("/")
            }
        }
        return filePath.takeIf { it.startsWith("/") } ?: "/$filePath"
    }

    /**
     * For "/a/b.txt" this gives "b.txt"; a name ending in "/" leaves nothing after the last slash,
     * so the whole fileName is returned.
     */
    override fun getName() = fileName.substringAfterLast('/').ifEmpty { fileName }

    override fun isHidden() = file.isHidden

    override fun isDirectory() = file.isDirectory

    override fun isFile() = file.isFile

    override fun doesExist() = file.exists()

    override fun getSize() = file.length()

    override fun getPhysicalFile() = File(file.absolutePath)

    override fun getOwnerName() = ""

    override fun getGroupName() = ""

    override fun getLinkCount() = if (file.isDirectory) 3 else 1

    override fun getLastModified() = file.lastModified()

    override fun isReadable() = filePermissionUseCase.invoke(
            file.absolutePath,
            user.name
        ).isReadable && file.canRead()

    /**
     * A file that does not exist yet passes the file system part, so creating new names depends
     * only on the user's permission.
     */
    override fun isWritable() = filePermissionUseCase.invoke(
            file.absolutePath,
            user.name
        ).isWritable && (file.exists().not() || file.canWrite())

    /**
     * The virtual root "/" is never removable, whatever the permissions.
     */
    override fun isRemovable() = run {
        "/" != absolutePath && isWritable()
    }.apply {
        Timber.tag("FTP_SERVER").i("====file==== isRemovable: $this")
    }

    override fun delete(): Boolean {
        return if (isRemovable) {
            file.delete()
        } else false
    }

    override fun move(dest: FtpFile): Boolean {
        // dest must be a NativeFtpFile or the cast throws; an existing destination is never
        // overwritten.
        return if (dest.isWritable && this.isReadable) {
            val destFile = (dest as NativeFtpFile).file
            if (destFile.exists().not()) {
                file.renameTo(destFile)
            } else false
        } else false
    }

    override fun mkdir(): Boolean {
        return if (fileName == "??????") {
            false
        } else isWritable.run {
            if (this) {
                file.mkdir()
            } else {
                false
            }
        }
    }

    override fun setLastModified(time: Long) = file.setLastModified(time)

    override fun listFiles(): List<FtpFile> {
        if (!file.isDirectory) {
            Timber.tag("FTP_SERVER").i("====file==== listFiles(isNotDirectory)")
            return emptyList()
        }
        val childList = file.listFiles()
        if (childList == null) {
            Timber.tag("FTP_SERVER").i("====file==== listFiles(empty)")
            return emptyList()
        }

        // The trailing slash lets each child's fileName be built by plain concatenation, e.g.
        // "/docs/" + "a.txt".
        var absPath = getAbsolutePath()
        if (absPath[absPath.length - 1] != '/') {
            absPath += "/"
        }
        // Only children the user may read are listed
        val virtualFileList = childList.filter {
            it != null && filePermissionUseCase.invoke(
                    it.absolutePath,
                    user.name
                ).isReadable
        }.sortedBy { it.name }.map {
            NativeFtpFile(absPath + it.name, it, user, filePermissionUseCase, pathsManager)
        }
        Timber.tag("FTP_SERVER").i(
            "====file==== listFiles($absolutePath): ${virtualFileList.joinToString { it.fileName }}"
        )
        return virtualFileList
    }

    /**
     * Truncates the file to offset and writes from there, so offset 0 empties an existing file and
     * a resume at 100 keeps exactly the first 100 bytes.
     */
    override fun createOutputStream(offset: Long): OutputStream {
        if (!isWritable) {
            throw IOException("No write permission : ${file.name}")
        }

        val raf = RandomAccessFile(file, "rw").apply {
            setLength(offset)
            seek(offset)
        }

        // The stream shares the RandomAccessFile's descriptor, so close releases both.
        return object : FileOutputStream(raf.fd) {
            override fun close() {
                super.close()
                raf.close()
            }
        }
    }

    override fun createInputStream(offset: Long): InputStream {
        if (!isReadable) {
            throw IOException("No read permission : ${file.name}")
        }

        val raf = RandomAccessFile(file, "r").apply {
            seek(offset)
        }

        return object : FileInputStream(raf.fd) {
            override fun close() {
                super.close()
                raf.close()
            }
        }
    }

    /**
     * Comparing canonical paths makes instances reached through different virtual names equal when
     * they name the same file; a failure to resolve surfaces as a RuntimeException.
     */
    override fun equals(other: Any?): Boolean {
        var result = false
        if (other is NativeFtpFile) {
            try {
                result = file.canonicalPath == other.file.canonicalPath
            } catch (ex: IOException) {
                throw RuntimeException("Failed to get the canonical path", ex)
            }
        }
        return result
    }

    /**
     * Uses the same canonical path as equals; when it can't be resolved the hash falls back to 0.
     */
    override fun hashCode(): Int {
        return try {
            file.canonicalPath.hashCode()
        } catch (ex: IOException) {
            0
        }
    }
}
