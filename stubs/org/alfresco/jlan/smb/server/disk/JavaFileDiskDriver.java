// Stand-in for Alfresco JLAN's JavaFileDiskDriver (JLAN is not served). It has JLAN's methods and hands the
// work on to jfileserver's JavaFileDiskDriver, JLAN's renamed successor. jfileserver calls the driver
// through asDiskInterface(), which turns each call into the JLAN-shaped method, so subclasses' overrides
// take effect. Where the APIs differ: JLAN's fileExists answers an int (0 none, 1 file, 2 directory),
// renameFile and startSearch take no open file and no search flags, and sessions are JLAN SrvSessions.
// Opening and creating files is left to the subclass.
package org.alfresco.jlan.smb.server.disk;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.EnumSet;
import org.alfresco.jlan.server.SrvSession;
import org.alfresco.jlan.server.filesys.NetworkFile;
import org.filesys.server.core.DeviceContext;
import org.filesys.server.core.DeviceContextException;
import org.filesys.server.filesys.DiskInterface;
import org.filesys.server.filesys.FileInfo;
import org.filesys.server.filesys.FileOpenParams;
import org.filesys.server.filesys.FileStatus;
import org.filesys.server.filesys.PathNotFoundException;
import org.filesys.server.filesys.SearchContext;
import org.filesys.server.filesys.SearchFlags;
import org.filesys.server.filesys.TreeConnection;
import org.springframework.extensions.config.ConfigElement;

/**
 * Unlike JLAN's JavaFileDiskDriver, which is itself a DiskInterface, this stub does not implement
 * DiskInterface, so a cast to DiskInterface fails and jfileserver must be handed asDiskInterface()
 * instead.
 */
public abstract class JavaFileDiskDriver {

    /** jfileserver's driver, with its protected helpers opened to this class. */
    private static final class Base extends org.filesys.smb.server.disk.original.JavaFileDiskDriver {
        FileInfo build(String path, String relPath) {
            return buildFileInformation(path, relPath);
        }

        String map(String path) throws FileNotFoundException, PathNotFoundException {
            return mapPath(path);
        }

        String map(String devPath, String path) throws FileNotFoundException, PathNotFoundException {
            return mapPath(devPath, path);
        }
    }

    private final Base base = new Base();

    private static org.filesys.server.filesys.NetworkFile file(NetworkFile file) {
        return (org.filesys.server.filesys.NetworkFile) file;
    }

    protected FileInfo buildFileInformation(String path, String relPath) {
        return base.build(path, relPath);
    }

    protected final String mapPath(String path) throws FileNotFoundException, PathNotFoundException {
        return base.map(path);
    }

    protected final String mapPath(String devPath, String path) throws FileNotFoundException, PathNotFoundException {
        return base.map(devPath, path);
    }

    protected final long getGlobalCreateDateTime() {
        return org.filesys.smb.server.disk.original.JavaFileDiskDriver.getGlobalCreateDateTime();
    }

    public void closeFile(SrvSession sess, TreeConnection tree, NetworkFile file) throws IOException {
        base.closeFile(SrvSession.of(sess), tree, file(file));
    }

    public DeviceContext createContext(String shareName, ConfigElement args) throws DeviceContextException {
        return base.createContext(shareName, args);
    }

    public void createDirectory(SrvSession sess, TreeConnection tree, FileOpenParams params) throws IOException {
        base.createDirectory(SrvSession.of(sess), tree, params);
    }

    /**
     * Abstract here, unlike JLAN, whose driver creates the file itself and answers a
     * JavaNetworkFile; a subclass must supply it, and the result must also be a jfileserver
     * NetworkFile, since the adapter casts it to one.
     */
    public abstract NetworkFile createFile(SrvSession sess, TreeConnection tree, FileOpenParams params) throws IOException;

    public void deleteDirectory(SrvSession sess, TreeConnection tree, String dir) throws IOException {
        base.deleteDirectory(SrvSession.of(sess), tree, dir);
    }

    public void deleteFile(SrvSession sess, TreeConnection tree, String name) throws IOException {
        base.deleteFile(SrvSession.of(sess), tree, name);
    }

    public int fileExists(SrvSession sess, TreeConnection tree, String name) {
        return base.fileExists(SrvSession.of(sess), tree, name).ordinal() - FileStatus.NotExist.ordinal();
    }

    public void flushFile(SrvSession sess, TreeConnection tree, NetworkFile file) throws IOException {
        base.flushFile(SrvSession.of(sess), tree, file(file));
    }

    public FileInfo getFileInformation(SrvSession sess, TreeConnection tree, String name) throws IOException {
        return base.getFileInformation(SrvSession.of(sess), tree, name);
    }

    public boolean isReadOnly(SrvSession sess, DeviceContext ctx) throws IOException {
        return base.isReadOnly(SrvSession.of(sess), ctx);
    }

    /**
     * Abstract here, unlike JLAN, whose driver opens the file itself; as with createFile, the
     * subclass's result must be a jfileserver NetworkFile for the adapter's cast to succeed.
     */
    public abstract NetworkFile openFile(SrvSession sess, TreeConnection tree, FileOpenParams params) throws IOException;

    public int readFile(SrvSession sess, TreeConnection tree, NetworkFile file, byte[] buf, int bufPos, int siz,
                        long filePos) throws IOException {
        return base.readFile(SrvSession.of(sess), tree, file(file), buf, bufPos, siz, filePos);
    }

    public void renameFile(SrvSession sess, TreeConnection tree, String oldName, String newName) throws IOException {
        base.renameFile(SrvSession.of(sess), tree, oldName, newName, null);
    }

    public long seekFile(SrvSession sess, TreeConnection tree, NetworkFile file, long pos, int typ) throws IOException {
        return base.seekFile(SrvSession.of(sess), tree, file(file), pos, typ);
    }

    public void setFileInformation(SrvSession sess, TreeConnection tree, String name, FileInfo info) throws IOException {
        base.setFileInformation(SrvSession.of(sess), tree, name, info);
    }

    public SearchContext startSearch(SrvSession sess, TreeConnection tree, String searchPath, int attrib)
            throws FileNotFoundException {
        return base.startSearch(SrvSession.of(sess), tree, searchPath, attrib, EnumSet.noneOf(SearchFlags.class));
    }

    public void truncateFile(SrvSession sess, TreeConnection tree, NetworkFile file, long siz) throws IOException {
        base.truncateFile(SrvSession.of(sess), tree, file(file), siz);
    }

    public int writeFile(SrvSession sess, TreeConnection tree, NetworkFile file, byte[] buf, int bufoff, int siz,
                         long fileoff) throws IOException {
        return base.writeFile(SrvSession.of(sess), tree, file(file), buf, bufoff, siz, fileoff);
    }

    public void treeOpened(SrvSession sess, TreeConnection tree) {
        base.treeOpened(SrvSession.of(sess), tree);
    }

    public void treeClosed(SrvSession sess, TreeConnection tree) {
        base.treeClosed(SrvSession.of(sess), tree);
    }

    /** This driver as jfileserver calls it. */
    public final DiskInterface asDiskInterface() {
        return disk;
    }

    private static SrvSession session(org.filesys.server.SrvSession<?> sess) {
        return sess == null ? null : new SrvSession(sess);
    }

    private final DiskInterface disk = new DiskInterface() {
        private final JavaFileDiskDriver d = JavaFileDiskDriver.this;

        public DeviceContext createContext(String shareName, ConfigElement args) throws DeviceContextException {
            return d.createContext(shareName, args);
        }

        public void treeOpened(org.filesys.server.SrvSession<?> sess, TreeConnection tree) {
            d.treeOpened(session(sess), tree);
        }

        public void treeClosed(org.filesys.server.SrvSession<?> sess, TreeConnection tree) {
            d.treeClosed(session(sess), tree);
        }

        public void closeFile(org.filesys.server.SrvSession<?> sess, TreeConnection tree,
                              org.filesys.server.filesys.NetworkFile file) throws IOException {
            d.closeFile(session(sess), tree, (NetworkFile) file);
        }

        public void createDirectory(org.filesys.server.SrvSession<?> sess, TreeConnection tree, FileOpenParams params)
                throws IOException {
            d.createDirectory(session(sess), tree, params);
        }

        public org.filesys.server.filesys.NetworkFile createFile(org.filesys.server.SrvSession<?> sess,
                TreeConnection tree, FileOpenParams params) throws IOException {
            return file(d.createFile(session(sess), tree, params));
        }

        public void deleteDirectory(org.filesys.server.SrvSession<?> sess, TreeConnection tree, String dir)
                throws IOException {
            d.deleteDirectory(session(sess), tree, dir);
        }

        public void deleteFile(org.filesys.server.SrvSession<?> sess, TreeConnection tree, String name)
                throws IOException {
            d.deleteFile(session(sess), tree, name);
        }

        public FileStatus fileExists(org.filesys.server.SrvSession<?> sess, TreeConnection tree, String name) {
            return FileStatus.values()[d.fileExists(session(sess), tree, name) + FileStatus.NotExist.ordinal()];
        }

        public void flushFile(org.filesys.server.SrvSession<?> sess, TreeConnection tree,
                              org.filesys.server.filesys.NetworkFile file) throws IOException {
            d.flushFile(session(sess), tree, (NetworkFile) file);
        }

        public FileInfo getFileInformation(org.filesys.server.SrvSession<?> sess, TreeConnection tree, String name)
                throws IOException {
            return d.getFileInformation(session(sess), tree, name);
        }

        public boolean isReadOnly(org.filesys.server.SrvSession<?> sess, DeviceContext ctx) throws IOException {
            return d.isReadOnly(session(sess), ctx);
        }

        public org.filesys.server.filesys.NetworkFile openFile(org.filesys.server.SrvSession<?> sess,
                TreeConnection tree, FileOpenParams params) throws IOException {
            return file(d.openFile(session(sess), tree, params));
        }

        public int readFile(org.filesys.server.SrvSession<?> sess, TreeConnection tree,
                            org.filesys.server.filesys.NetworkFile file, byte[] buf, int bufPos, int siz, long filePos)
                throws IOException {
            return d.readFile(session(sess), tree, (NetworkFile) file, buf, bufPos, siz, filePos);
        }

        public void renameFile(org.filesys.server.SrvSession<?> sess, TreeConnection tree, String oldName,
                               String newName, org.filesys.server.filesys.NetworkFile file) throws IOException {
            d.renameFile(session(sess), tree, oldName, newName);
        }

        public long seekFile(org.filesys.server.SrvSession<?> sess, TreeConnection tree,
                             org.filesys.server.filesys.NetworkFile file, long pos, int typ) throws IOException {
            return d.seekFile(session(sess), tree, (NetworkFile) file, pos, typ);
        }

        public void setFileInformation(org.filesys.server.SrvSession<?> sess, TreeConnection tree, String name,
                                       FileInfo info) throws IOException {
            d.setFileInformation(session(sess), tree, name, info);
        }

        @SuppressWarnings("rawtypes")
        public SearchContext startSearch(org.filesys.server.SrvSession sess, TreeConnection tree, String searchPath,
                                         int attrib, EnumSet<SearchFlags> flags) throws FileNotFoundException {
            return d.startSearch(session(sess), tree, searchPath, attrib);
        }

        public void truncateFile(org.filesys.server.SrvSession<?> sess, TreeConnection tree,
                                 org.filesys.server.filesys.NetworkFile file, long siz) throws IOException {
            d.truncateFile(session(sess), tree, (NetworkFile) file, siz);
        }

        public int writeFile(org.filesys.server.SrvSession<?> sess, TreeConnection tree,
                             org.filesys.server.filesys.NetworkFile file, byte[] buf, int bufoff, int siz,
                             long fileoff) throws IOException {
            return d.writeFile(session(sess), tree, (NetworkFile) file, buf, bufoff, siz, fileoff);
        }
    };
}
