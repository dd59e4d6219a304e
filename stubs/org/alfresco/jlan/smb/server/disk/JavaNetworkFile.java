// Stand-in for Alfresco JLAN's JavaNetworkFile (JLAN is not served): jfileserver's file, also of JLAN's
// NetworkFile type.
package org.alfresco.jlan.smb.server.disk;

import java.io.File;

public class JavaNetworkFile extends org.filesys.smb.server.disk.original.JavaNetworkFile
        implements org.alfresco.jlan.server.filesys.NetworkFile {

    public JavaNetworkFile(File file, String netPath) {
        super(file, netPath);
    }
}
