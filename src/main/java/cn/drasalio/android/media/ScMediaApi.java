/*
 * Network operations the media service calls for the current account: supported types, a
 * transcoded URL sent to a listener, a thumbnail saved to a path, and the avvod and query calls.
 */
package cn.drasalio.android.media;

import android.os.RemoteException;

import cn.drasalio.android.IProgressListener;

import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.ApiResponse;
import com.drasalio.client.exception.DrasalioException;

public interface ScMediaApi {
	JSONObject supported() throws DrasalioException;
	/**
	 * Returns nothing; MediaServiceImpl passes itself as the listener and gets the outcome in
	 * onTranscodeCompleted.
	 */
	void getUrl(final long fid, final String ext, final ITranscodeCompleteListener listener)
			throws DrasalioException;
	void getMediaThumbnail(long fid, String fileName, String cachePath, IProgressListener listener)
			throws RemoteException, DrasalioException;
     ApiResponse avvod(long fid, long gid);
	ApiResponse query(String vaddr, String vid);
	
}
