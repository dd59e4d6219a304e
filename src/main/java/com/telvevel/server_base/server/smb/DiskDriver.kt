/*
 * Serves a local disk tree over SMB by extending the JLAN Java file driver, adding per-user
 * permission checks and its own file metadata. Most calls that change or move data first pass the
 * request path, with backslashes turned into forward slashes, plus the session user name to
 * FilePermissionUseCase. They throw AccessDeniedException when the result is not writable or
 * readable, and otherwise delegate to the superclass. Lookups and opens try the literal path under
 * the share's device root first and fall back to the inherited mapPath. Opened and created files
 * become NativeFile objects and searches become NativeFileSearchContext objects, each given the
 * user name and the permission use case, while the remaining overrides only log under the
 * SMB_SERVER tag and delegate.
 */
package com.telvevel.server_base.server.smb

import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.isReadable
import com.telvevel.server_base.model.isWritable
import com.telvevel.server_base.server.PathsManager

import timber.log.Timber

import java.io.File
import java.io.FileNotFoundException

import org.alfresco.config.ConfigElement
import org.alfresco.jlan.server.SrvSession
import org.alfresco.jlan.server.core.DeviceContext
import org.alfresco.jlan.server.filesys.AccessDeniedException
import org.alfresco.jlan.server.filesys.FileAttribute
import org.alfresco.jlan.server.filesys.FileExistsException
import org.alfresco.jlan.server.filesys.FileInfo
import org.alfresco.jlan.server.filesys.FileName
import org.alfresco.jlan.server.filesys.FileOpenParams
import org.alfresco.jlan.server.filesys.NetworkFile
import org.alfresco.jlan.server.filesys.PathNotFoundException
import org.alfresco.jlan.server.filesys.SearchContext
import org.alfresco.jlan.server.filesys.TreeConnection
import org.alfresco.jlan.smb.server.disk.JavaFileDiskDriver

/**
 * Both constructor values live as long as the driver, and filePermissionUseCase is handed to every
 * NativeFile and search context it creates.
 */
class DiskDriver(
    private val pathsManager: PathsManager,
    private val filePermissionUseCase: FilePermissionUseCase,
) : JavaFileDiskDriver() {
    /**
     * Builds the FileInfo for an absolute path, or returns null when nothing exists there, and
     * uses relPath only for the file id. The name part from splitPath picks one of three branches:
     * an existing regular file, any other existing entry under a folder, or a bare folder with no
     * name part.
     */
    override fun buildFileInformation(
        path: String?,
        relPath: String,
    ): FileInfo? {
        // Split the path into the folder and the file name
        val paths = FileName.splitPath(path, File.separatorChar)
        val fInfo: FileInfo
        val dateTime: Long

        // Create a file information object for the file/folder
        if (paths[1] != null) {
            // Load the file/directory details
            val fileObj = File(paths[0], paths[1])
            // Only regular files get real size, allocation and attribute values, and anything else
            // falls to the else branch with size zero.
            if (fileObj.exists() && fileObj.isFile) {
                // Get the file sizes and round to allocation size
                val fSize: Long = fileObj.length()
                // Rounds the size up to a 512-byte boundary by adding 512 and clearing the low
                // nine bits, e.g. 1000 becomes 1512 and is masked down to 1536.
                var allocSize = fSize + 512L
                allocSize = allocSize and 511L.inv()

                // Check if the path is a directory, if not then a file
                var attr = 0

                if (fileObj.isDirectory) {
                    attr += FileAttribute.Directory
                }

                // Check if the file is read-only
                if (!fileObj.canWrite()) {
                    // Writability here reflects the process's own file system access, not the
                    // per-user FilePermissionUseCase result.
                    attr += FileAttribute.ReadOnly
                }

                // Check if the file is hidden
                if (paths[1].equals("Desktop.ini", ignoreCase = true) ||
                    paths[1].equals("Thumbs.db", ignoreCase = true)
                ) {
                    attr += FileAttribute.Hidden
                } else if (paths[1][0] == '.') {
                    attr += FileAttribute.Hidden
                }

                // Set the file information
                fInfo = FileInfo(paths[1], fSize, attr)

                dateTime = fileObj.lastModified()

                // The last-modified time also becomes the change time and caps the creation time
                // below.
                fInfo.setModifyDateTime(dateTime)

                // Allocation size
                fInfo.setAllocationSize(allocSize)

                // Set the file id using the hash code for the path
                fInfo.setFileId(relPath.hashCode())

                // Set the various file timestamps
                fInfo.setCreationDateTime(
                    if (globalCreateDateTime > dateTime) dateTime else globalCreateDateTime,
                )
                // The creation time set just above is the earlier of the inherited
                // globalCreateDateTime and the modify time, so it is never later than the last
                // change.
                fInfo.setChangeDateTime(dateTime)

                return fInfo
            } else {
                // Not a regular file, check the combined path
                val parentDir = File(FileName.buildPath(paths[0], paths[1], null, File.separatorChar))
                // Returns null when the joined folder-plus-name path does not exist, which lets
                // getFileInformation try its mapped fallback.
                if (!parentDir.exists()) {
                    return null
                }

                // Check if the path is a directory, if not then a file
                var attr = 0

                // Only the directory bit is set for these entries; no read-only or hidden checks
                // are made.
                if (parentDir.isDirectory) {
                    attr += FileAttribute.Directory
                }

                fInfo = FileInfo(paths[1] ?: "", 0L, attr)

                dateTime = fileObj.lastModified()
                fInfo.setModifyDateTime(dateTime)
                // The id is the hash of relPath, so repeated lookups of the same relative path
                // report the same id.
                fInfo.setFileId(relPath.hashCode())

                // Set the various file timestamps
                fInfo.setCreationDateTime(
                    if (globalCreateDateTime > dateTime) dateTime else globalCreateDateTime,
                )
                fInfo.setChangeDateTime(dateTime)

                return fInfo
            }
        } else {
            // Create file information for the folder
            val parentDir = File(paths[0])
            // With no name part the path is a folder itself, and a missing folder yields null.
            if (!parentDir.exists()) {
                return null
            }

            // Check if the path is a directory, if not then a file
            var attr = 0

            if (parentDir.isDirectory) {
                attr += FileAttribute.Directory
            }

            // paths[1] is null in this branch, so the entry gets an empty name.
            fInfo = FileInfo(paths[1] ?: "", 0L, attr)
            dateTime = parentDir.lastModified()
            fInfo.setModifyDateTime(dateTime)
            fInfo.setFileId(relPath.hashCode())

            // Set the various file timestamps
            fInfo.setCreationDateTime(if (globalCreateDateTime > dateTime) dateTime else globalCreateDateTime)
            fInfo.setChangeDateTime(dateTime)

            return fInfo
        }
    }

    /**
     * Logs and delegates; closing makes no permission check.
     */
    override fun closeFile(
        sess: SrvSession?,
        tree: TreeConnection?,
        file: NetworkFile?,
    ) {
        Timber.tag("SMB_SERVER").d("closeFile")
        super.closeFile(sess, tree, file)
    }

    /**
     * apply logs the context after the superclass builds it and returns that same object
     * unchanged.
     */
    override fun createContext(
        shareName: String?,
        args: ConfigElement?,
    ): DeviceContext =
        super.createContext(shareName, args).apply {
            Timber.tag("SMB_SERVER").d("createContext ($this): shareName:$shareName")
        }

    override fun createDirectory(
        sess: SrvSession?,
        tree: TreeConnection?,
        params: FileOpenParams?,
    ) {
        Timber.tag("SMB_SERVER").d("createDirectory")
        // The permission lookup uses the SMB path with backslashes replaced by forward slashes,
        // "/" when the path is null, and an empty user name when the session has none; the same
        // pattern repeats in the other checked overrides.
        val userAuth = filePermissionUseCase((params?.path ?: "/").replace('\\', '/'), sess?.clientInformation?.userName ?: "")
        if (!userAuth.isWritable) {
            throw AccessDeniedException("no auth")
        }
        super.createDirectory(sess, tree, params)
    }

    /**
     * Creates an empty file on disk and returns it opened read-write, once the user passes the
     * write check.
     */
    override fun createFile(
        sess: SrvSession?,
        tree: TreeConnection,
        params: FileOpenParams,
    ): NetworkFile {
        // Build the physical path
        val deviceContext = tree.context
        val rootPath = deviceContext.deviceName
        val path = params.path
        val userAuth = filePermissionUseCase((path ?: "/").replace('\\', '/'), sess?.clientInformation?.userName ?: "")
        if (!userAuth.isWritable) {
            throw AccessDeniedException("no auth")
        }
        // Joins the share's device root with the requested path using the platform separator.
        val physicalPath = FileName.buildPath(rootPath, path, null, File.separatorChar)
        // create new file.
        if (File(physicalPath).exists()) {
            throw FileExistsException()
        } else {
            // An existing file is refused above rather than truncated; here opening a FileWriter
            // without append and closing it at once leaves a zero-length file.
            java.io.FileWriter(physicalPath, false).close()
        }
        // Create the native file and open the file
        val netFile =
            NativeFile(File(physicalPath), params.getPath()).apply {
                // init gives the file the user name and permission use case, and a newly created
                // file is always granted READWRITE.
                init(sess?.clientInformation?.userName ?: "", filePermissionUseCase)
                grantedAccess = NetworkFile.READWRITE
                fullName = params.getPath()
            }
        Timber.tag("SMB_SERVER").d("createFile(${netFile.name})")
        return netFile
    }

    override fun deleteDirectory(
        sess: SrvSession?,
        tree: TreeConnection?,
        dir: String?,
    ) {
        Timber.tag("SMB_SERVER").d("deleteDirectory: $dir")
        // Deleting a directory requires write permission on the directory path itself.
        val userAuth = filePermissionUseCase((dir ?: "/").replace('\\', '/'), sess?.clientInformation?.userName ?: "")
        if (!userAuth.isWritable) {
            throw AccessDeniedException("no auth")
        }
        super.deleteDirectory(sess, tree, dir)
    }

    override fun deleteFile(
        sess: SrvSession?,
        tree: TreeConnection?,
        name: String?,
    ) {
        Timber.tag("SMB_SERVER").d("deleteFile")
        val userAuth = filePermissionUseCase((name ?: "/").replace('\\', '/'), sess?.clientInformation?.userName ?: "")
        if (!userAuth.isWritable) {
            throw AccessDeniedException("no auth")
        }
        super.deleteFile(sess, tree, name)
    }

    override fun fileExists(
        sess: SrvSession?,
        tree: TreeConnection?,
        name: String?,
    ): Int =
        super.fileExists(sess, tree, name).apply {
            // apply logs the superclass result and returns it unchanged.
            Timber.tag("SMB_SERVER").d("fileExists($this) -> name:$name")
        }

    override fun flushFile(
        sess: SrvSession?,
        tree: TreeConnection?,
        file: NetworkFile?,
    ) {
        Timber.tag("SMB_SERVER").d("flushFile")
        super.flushFile(sess, tree, file)
    }

    /**
     * Returns metadata for a share-relative name, first at the literal path under the device root
     * and, if that yields null, at the path mapPath resolves. The result is null when both fail or
     * mapPath returns null.
     */
    override fun getFileInformation(
        sess: SrvSession?,
        tree: TreeConnection,
        name: String,
    ): FileInfo? {
        val context = tree.context
        val rootPath = context.deviceName
        val path = FileName.buildPath(rootPath, name, null, File.separatorChar)
        return buildFileInformation(path, name) ?: run {
            val mappedPath = mapPath(context.deviceName, name)
            mappedPath?.let { buildFileInformation(it, name) }
        }
    }

    override fun isReadOnly(
        sess: SrvSession?,
        ctx: DeviceContext?,
    ): Boolean =
        super.isReadOnly(sess, ctx).apply {
            Timber.tag("SMB_SERVER").d("isReadOnly($this): ")
        }

    /**
     * Opens an existing file or folder without consulting FilePermissionUseCase; readFile,
     * writeFile and the other checked data calls test per-user access on each use.
     */
    override fun openFile(
        sess: SrvSession?,
        tree: TreeConnection,
        params: FileOpenParams,
    ): NetworkFile {
        val deviceContext = tree.context
        val rootPath = deviceContext.deviceName
        val path = FileName.buildPath(rootPath, params.getPath(), null, File.separatorChar)

        var file = File(path)
        // A missing literal path is retried through mapPath, and either failure raises
        // FileNotFoundException naming the literal path.
        if (!file.exists()) {
            val mappedPath = mapPath(deviceContext.deviceName, params.path)
            if (mappedPath == null) {
                throw FileNotFoundException(path)
            }
            file = File(mappedPath)
            if (!file.exists()) {
                throw FileNotFoundException(path)
            }
        }
        // Write or read-write opens of a file the process itself cannot write are rejected here.
        if (!file.canWrite() && (params.isReadWriteAccess || params.isWriteOnlyAccess)) {
            throw AccessDeniedException("File $path is read-only")
        }
        // Create the network file
        val netFile =
            NativeFile(file, params.getPath()).apply {
                init(sess?.clientInformation?.userName ?: "", filePermissionUseCase)
                // Any access mode other than read-only, including write-only, is granted
                // READWRITE.
                grantedAccess = if (params.isReadOnlyAccess) NetworkFile.READONLY else NetworkFile.READWRITE
                fullName = params.getPath()
                // File.list() is non-null only for directories, so both tests mark only
                // directories.
                if (file.isDirectory || file.list() != null) {
                    setAttributes(FileAttribute.Directory)
                }
            }
        Timber.tag("SMB_SERVER").d(
            "openFile -> name:${netFile.name}, fullName:${netFile.fullName}," +
                " streamName:${netFile.streamName}, isReadOnly:${netFile.isReadOnly}, ",
        )
        return netFile
    }

    override fun readFile(
        sess: SrvSession?,
        tree: TreeConnection?,
        file: NetworkFile?,
        buf: ByteArray?,
        bufferOffset: Int,
        size: Int,
        filePos: Long,
    ): Int {
        Timber.tag("SMB_SERVER").d("readFile path:${file?.fullName}")
        // Reads need isReadable on the file's full name, and the check runs again on every read
        // call.
        val userAuth = filePermissionUseCase((file?.fullName ?: "/").replace('\\', '/'), sess?.clientInformation?.userName ?: "")
        if (!userAuth.isReadable) {
            throw AccessDeniedException("no auth")
        }
        return super.readFile(sess, tree, file, buf, bufferOffset, size, filePos)
    }

    override fun renameFile(
        sess: SrvSession?,
        tree: TreeConnection?,
        name: String?,
        newName: String?,
    ) {
        Timber.tag("SMB_SERVER").d("renameFile name:$name new:$newName")
        val userAuth = filePermissionUseCase((name ?: "/").replace('\\', '/'), sess?.clientInformation?.userName ?: "")
        // Both the source and the destination name must be writable for the user before the rename
        // is delegated.
        val destAuth = filePermissionUseCase((newName ?: "/").replace('\\', '/'), sess?.clientInformation?.userName ?: "")
        if (!userAuth.isWritable || !destAuth.isWritable) {
            throw AccessDeniedException("no auth")
        }
        super.renameFile(sess, tree, name, newName)
    }

    override fun seekFile(
        sess: SrvSession?,
        tree: TreeConnection?,
        file: NetworkFile?,
        pos: Long,
        typ: Int,
    ): Long {
        Timber.tag("SMB_SERVER").d("seekFile path:${file?.fullName}")
        val userAuth = filePermissionUseCase((file?.fullName ?: "/").replace('\\', '/'), sess?.clientInformation?.userName ?: "")
        // Seeking is gated on write permission rather than read permission, so a read-only user
        // cannot seek.
        if (!userAuth.isWritable) {
            throw AccessDeniedException("no auth")
        }
        return super.seekFile(sess, tree, file, pos, typ)
    }

    override fun setFileInformation(
        sess: SrvSession?,
        tree: TreeConnection?,
        name: String?,
        info: FileInfo?,
    ) {
        Timber.tag("SMB_SERVER").d("setFileInformation name:$name")
        // Changing attributes or times on a path requires write permission on that path.
        val userAuth = filePermissionUseCase((name ?: "/").replace('\\', '/'), sess?.clientInformation?.userName ?: "")
        if (!userAuth.isWritable) {
            throw AccessDeniedException("no auth")
        }
        super.setFileInformation(sess, tree, name, info)
    }

    /**
     * Builds a search context carrying the user name and permission use case, with the search path
     * mapped to disk and its folder part stored for naming results.
     */
    override fun startSearch(
        sess: SrvSession?,
        tree: TreeConnection,
        searchPath: String,
        attr: Int,
    ): SearchContext {
        val username = sess?.clientInformation?.userName ?: ""
        val ctx = NativeFileSearchContext(username, filePermissionUseCase)
        try {
            val deviceRoot = tree.context.deviceName
            val path = FileName.buildPath(deviceRoot, null, searchPath, File.separatorChar)
            // Map the search path to a filesystem path
            val srchPath = mapPath(path)

            // Store the relative path for the search in the context
            val paths = FileName.splitPath(searchPath)

            // The extra debug line is printed only when the session has that debug flag enabled.
            if (sess != null && sess.hasDebug(128)) {
                sess.debugPrintln("  Start search path=$srchPath, relPath=${paths[0]}")
            }
            // Remember the relative path for filename creation
            ctx.initSearch(srchPath, attr)
            // paths[0] is the folder part of searchPath, kept so each result can be named relative
            // to it.
            ctx.setRelativePath(paths[0])
            return ctx
        } catch (e: PathNotFoundException) {
            // A search path that cannot be mapped is reported to the client as
            // FileNotFoundException.
            throw FileNotFoundException()
        }
    }

    override fun treeClosed(
        sess: SrvSession?,
        tree: TreeConnection?,
    ) {
        // Tree open and close only log and delegate.
        Timber.tag("SMB_SERVER").d("treeClosed")
        super.treeClosed(sess, tree)
    }

    override fun treeOpened(
        sess: SrvSession?,
        tree: TreeConnection?,
    ) {
        Timber.tag("SMB_SERVER").d("treeOpened")
        super.treeOpened(sess, tree)
    }

    override fun truncateFile(
        sess: SrvSession?,
        tree: TreeConnection?,
        file: NetworkFile?,
        siz: Long,
    ) {
        Timber.tag("SMB_SERVER").d("truncateFile")
        // Truncating changes content, so it requires write permission on the file's full name.
        val userAuth = filePermissionUseCase((file?.fullName ?: "/").replace('\\', '/'), sess?.clientInformation?.userName ?: "")
        if (!userAuth.isWritable) {
            throw AccessDeniedException("no auth")
        }
        super.truncateFile(sess, tree, file, siz)
    }

    override fun writeFile(
        sess: SrvSession?,
        tree: TreeConnection?,
        file: NetworkFile?,
        buf: ByteArray?,
        bufferOffset: Int,
        size: Int,
        fileOffset: Long,
    ): Int {
        Timber.tag("SMB_SERVER").d("writeFile: name:${file?.fullName}")
        // Each write call re-checks isWritable against the file's full name before delegating with
        // the same buffer, offset and size.
        val userAuth = filePermissionUseCase((file?.fullName ?: "/").replace('\\', '/'), sess?.clientInformation?.userName ?: "")
        if (!userAuth.isWritable) {
            throw AccessDeniedException("no auth")
        }
        return super.writeFile(
            sess,
            tree,
            file,
            buf,
            bufferOffset,
            size,
            fileOffset,
        )
    }
}
