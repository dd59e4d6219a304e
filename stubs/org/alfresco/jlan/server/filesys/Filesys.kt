// Stand-in for Alfresco JLAN's org.alfresco.jlan.server.filesys (JLAN is not served), handed on to
// jfileserver. NetworkFile (NetworkFile.java) and DiskSharedDevice adapt where the two APIs differ.
package org.alfresco.jlan.server.filesys

import org.alfresco.jlan.smb.server.disk.JavaFileDiskDriver

typealias AccessDeniedException = org.filesys.server.filesys.AccessDeniedException
typealias DiskDeviceContext = org.filesys.server.filesys.DiskDeviceContext
typealias FileAttribute = org.filesys.server.filesys.FileAttribute
typealias FileExistsException = org.filesys.server.filesys.FileExistsException
typealias FileInfo = org.filesys.server.filesys.FileInfo
typealias FileName = org.filesys.server.filesys.FileName
typealias FileOpenParams = org.filesys.server.filesys.FileOpenParams
typealias FilesystemsConfigSection = org.filesys.server.filesys.FilesystemsConfigSection
typealias PathNotFoundException = org.filesys.server.filesys.PathNotFoundException
typealias SearchContext = org.filesys.server.filesys.SearchContext
typealias SrvDiskInfo = org.filesys.server.filesys.SrvDiskInfo
typealias TreeConnection = org.filesys.server.filesys.TreeConnection

/** A share served by a JLAN-style driver; jfileserver is handed the driver's DiskInterface view. */
class DiskSharedDevice(name: String, driver: JavaFileDiskDriver, context: DiskDeviceContext) :
    org.filesys.server.filesys.DiskSharedDevice(name, driver.asDiskInterface(), context)
