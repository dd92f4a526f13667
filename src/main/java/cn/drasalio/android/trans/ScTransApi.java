/*
 * Transfer calls that each return a DrasalioAPIResult, report progress through a TransDataListener
 * and may throw DrasalioException. Uploads and downloads each come as a pair. One call in a pair
 * addresses the server side by path; the other, the SSS variant, addresses it by numeric ids.
 */
package cn.drasalio.android.trans;

import android.os.Bundle;

import com.drasalio.client.exception.DrasalioException;
import com.drasalio.trans.DrasalioDef;

import java.io.File;

public interface ScTransApi {

    // UPLOAD interface
    public DrasalioDef.DrasalioAPIResult uploadByPath(long gid, String uploadPath,
            long mtime, String uploadName, String fileLocalPath, boolean rename_flag,
            DrasalioDef.TransDataListener listener) throws DrasalioException;

    /**
     * Takes the parent id filePid in place of an upload path and adds an options Bundle.
     */
    public DrasalioDef.DrasalioAPIResult uploadSSS(long gid, long filePid,
            long mtime, String uploadName,
            String fileLocalPath, boolean rename_flag,
            DrasalioDef.TransDataListener listener, Bundle options) throws DrasalioException;

    // DOWNLOAD interface
    public DrasalioDef.DrasalioAPIResult downloadByPath(File fileLocalPath, long gid,
            String path, boolean overWriteFlag, DrasalioDef.TransDataListener listener)
            throws DrasalioException;

    /**
     * Takes a file id and an smtime in place of a server path.
     */
    public DrasalioDef.DrasalioAPIResult downloadSSS(File fileLocalPath, long gid, long fid, long smtime, boolean overWriteFlag, DrasalioDef.TransDataListener listener) throws DrasalioException;

}
