/*
 * Declares the server calls behind file history: list the saved versions of the file named by fid
 * and gid, restore the version with a given mtime, and download a version to a local file with a
 * transfer listener.
 */
package cn.drasalio.android.filehistory;

import com.drasalio.client.exception.DrasalioException;
import com.drasalio.trans.DrasalioDef;

import java.io.File;
import java.util.ArrayList;

public interface ScFileHistoryApi {

	ArrayList<FileHistoryInfo> listFileHistory(long fid, long gid) throws DrasalioException;

	boolean restoreFileHistory(long fid, long gid, long mtime) throws DrasalioException;

	DrasalioDef.DrasalioAPIResult downloadFileHistory(File targetPath, long fid, long gid, long mtime,
			 boolean overwrite, DrasalioDef.TransDataListener listener) throws DrasalioException;
}
