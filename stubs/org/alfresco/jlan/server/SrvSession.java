// Stand-in for Alfresco JLAN's SrvSession (JLAN is not served): a jfileserver session under JLAN's calls.
package org.alfresco.jlan.server;

import org.filesys.server.auth.ClientInfo;
import org.filesys.smb.server.SMBSrvSession;

public class SrvSession {

    private final org.filesys.server.SrvSession<?> session;

    public SrvSession(org.filesys.server.SrvSession<?> session) {
        this.session = session;
    }

    /** The jfileserver session, or null for none. */
    public static org.filesys.server.SrvSession<?> of(SrvSession sess) {
        return sess == null ? null : sess.session;
    }

    public ClientInfo getClientInformation() {
        return session.getClientInformation();
    }

    /** JLAN's debug flags are a bit mask; bit n is jfileserver's n-th SMB debug flag. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean hasDebug(int flags) {
        SMBSrvSession.Dbg[] all = SMBSrvSession.Dbg.values();
        for (int i = 0; i < Math.min(all.length, 32); i++)
            if ((flags & (1 << i)) != 0 && ((org.filesys.server.SrvSession) session).hasDebug(all[i]))
                return true;
        return false;
    }

    public void debugPrintln(String str) {
        session.debugPrintln(str);
    }
}
