// Stand-in for Alfresco JLAN's CIFSConfigSection (JLAN is not served). jfileserver keeps the SMB
// settings in its SMBConfigSection, named "SMB"; this section, under JLAN's name "CIFS", hands them on.
package org.alfresco.jlan.smb.server

import java.util.EnumSet
import org.filesys.server.config.ConfigSection
import org.filesys.server.config.ServerConfiguration
import org.filesys.smb.server.SMBConfigSection
import org.filesys.smb.server.SMBSrvSession.Dbg

class CIFSConfigSection(config: ServerConfiguration) : ConfigSection("CIFS", config) {

    private val smb = config.getConfigSection(SMBConfigSection.SectionName) as SMBConfigSection

    var tcpipSMBPort: Int
        get() = smb.tcpipSMBPort
        set(value) { smb.tcpipSMBPort = value }

    var sessionPort: Int
        get() = smb.sessionPort
        set(value) { smb.sessionPort = value }

    var nameServerPort: Int
        get() = smb.nameServerPort
        set(value) { smb.nameServerPort = value }

    var datagramPort: Int
        get() = smb.datagramPort
        set(value) { smb.datagramPort = value }

    /** JLAN's bit mask; bit n is jfileserver's n-th SMB debug flag. */
    var sessionDebugFlags: Int
        get() = smb.sessionDebugFlags?.sumOf { 1 shl it.ordinal } ?: 0
        set(value) {
            smb.sessionDebugFlags = EnumSet.noneOf(Dbg::class.java).apply {
                Dbg.values().filterTo(this) { it.ordinal < 32 && value and (1 shl it.ordinal) != 0 }
            }
        }

    fun hasNetBIOSSMB() = smb.hasNetBIOSSMB()
}
