// Stand-in for Alfresco JLAN's org.alfresco.jlan.app (JLAN is not served): the server application
// and its XML configuration, handed on to jfileserver (org.filesys), JLAN's renamed successor.
package org.alfresco.jlan.app

import org.alfresco.jlan.smb.server.CIFSConfigSection
import org.w3c.dom.Element

typealias JLANCifsServer = org.filesys.app.SMBFileServer

/** jfileserver's XML configuration; the SMB settings are also reachable under JLAN's section name "CIFS". */
open class XMLServerConfiguration : org.filesys.app.XMLServerConfiguration() {
    override fun procSMBServerElement(smb: Element?) {
        super.procSMBServerElement(smb)
        CIFSConfigSection(this)
    }
}
