// Stand-in for Alfresco JLAN's JavaFileSearchContext (JLAN is not served): jfileserver's search, with the
// searched folder's share-relative path kept for subclasses (jfileserver's version keeps it private).
package org.alfresco.jlan.smb.server.disk;

import java.io.FileNotFoundException;
import org.filesys.server.filesys.FileInfo;
import org.filesys.server.filesys.SearchContext;

public class JavaFileSearchContext extends SearchContext {

    private final org.filesys.smb.server.disk.original.JavaFileSearchContext search =
            new org.filesys.smb.server.disk.original.JavaFileSearchContext() { };
    private String relativePath;

    public void initSearch(String path, int attr) throws FileNotFoundException {
        search.initSearch(path, attr);
        setSearchString(search.getSearchString());
    }

    public void setRelativePath(String relPath) {
        search.setRelativePath(relPath);
        relativePath = relPath;
    }

    protected final String getRelativePath() {
        return relativePath;
    }

    public int getResumeId() {
        return search.getResumeId();
    }

    public boolean hasMoreFiles() {
        return search.hasMoreFiles();
    }

    public boolean nextFileInfo(FileInfo info) {
        return search.nextFileInfo(info);
    }

    public String nextFileName() {
        return search.nextFileName();
    }

    public int numberOfEntries() {
        return search.numberOfEntries();
    }

    public boolean restartAt(int resumeId) {
        return search.restartAt(resumeId);
    }

    public boolean restartAt(FileInfo info) {
        return search.restartAt(info);
    }
}
