// Stand-in for Alfresco JLAN's NetworkFile (JLAN is not served). The files themselves are jfileserver
// NetworkFiles that also carry this type (see JavaNetworkFile); the access values are jfileserver's.
package org.alfresco.jlan.server.filesys;

import org.filesys.server.filesys.NetworkFile.Access;

public interface NetworkFile {

    Access READONLY = Access.READ_ONLY;
    Access READWRITE = Access.READ_WRITE;

    String getFullName();
}
