/*
 * Carries out uploads and downloads for a token-based remote client by way of the upload and
 * download proxy helpers. Each public override logs and hands off to a private method. Downloads
 * look up the remote file's size first, then request the byte range from the local file's current
 * length up to that size. Uploads check quota, open an upload session, send parts and commit. The
 * caller learns the outcome from the returned DrasalioAPIResult and also from Bundles passed to
 * the listener's onPassData, such as the new file's "fid".
 */
package cn.drasalio.ufa.api;

import android.os.Bundle;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;
import cn.drasalio.ufa.download.proxy.ProxyDownloadInfo;
import cn.drasalio.ufa.download.proxy.XServerDownloadProxy;
import cn.drasalio.ufa.upload.proxy.ProxyUploadInfo;
import cn.drasalio.ufa.upload.proxy.XServerUploadProxy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.FileInfoParser;
import com.drasalio.client.DrasalioRemoteClient;
import com.drasalio.client.exception.DrasalioException;
import com.drasalio.trans.DrasalioDef.DrasalioAPIResult;
import com.drasalio.trans.DrasalioDef.TransDataListener;

import java.io.File;

public class DrasalioLilacUfaAPI extends DrasalioRemoteClient{
	private static final String TAG = "DrasalioLilacUfaAPI";
	/**
	 * Sent under the "prefName" key in the Bundle that a cancelled uploadSSS passes to the
	 * listener.
	 */
	public static final String TASK_PREF_NAME = "ufa_task_pref_name";
	
	public DrasalioLilacUfaAPI(String token) {
		super(token);
	}

	@Override
	public DrasalioAPIResult downloadByPath(File localFile, long driveId, String remotePath, boolean allowBreakpoint, TransDataListener callback) throws DrasalioException {
	    Log.i("DrasalioLilacUfaAPI","UFA ufaDownloadByPath");
	    FileInfo info = getFileInfoByPath(driveId, remotePath);
	    Log.i("DrasalioLilacUfaAPI","size="+info.size);
	    // The remote size becomes totalLength, which sets both the end of the requested range and
	    // the total the download is measured against.
	    return _downloadByPath(localFile, driveId, remotePath, allowBreakpoint, info.size, callback);
	}

	@Override
	public DrasalioAPIResult downloadSSS(File localFile, long driveId, long finfoId, long rootFolder, boolean allowBreakpoint, TransDataListener callback) throws DrasalioException {
	    Log.i("DrasalioLilacUfaAPI","UFA download");
	    FileInfo info = getFileInfoByFid(driveId, finfoId);
	    Log.i("DrasalioLilacUfaAPI","size="+info.size);
	    // Same flow as downloadByPath, except the file is looked up by its id.
	    return _downloadSSS(localFile, driveId, finfoId, rootFolder, allowBreakpoint, info.size, callback);
	}

	@Override
	public DrasalioAPIResult uploadByPath(long driveId, String remoteFolder, long parentFolderId, String filePath, String newName, boolean overWrite, TransDataListener callback) throws DrasalioException{
		Log.i("remote", "UFA ufaUploadByPath");
		return _uploadByPath(driveId, remoteFolder, parentFolderId, filePath, newName, overWrite, callback);
	}
	
	@Override
	public DrasalioAPIResult uploadSSS(long driveId, long parentFolderId, long newUni,
	        String filePath, String newName, boolean overWrite, TransDataListener callback,
	        Bundle extra) throws DrasalioException{
	    Log.i("remote", "uploadSSS");
	    return _uploadSSS(driveId, parentFolderId, newUni, filePath, newName, overWrite, callback, extra);
	}
	
	private DrasalioAPIResult _uploadByPath(long driveId, String remoteFolder, long parentFolderId, String filePath, String newName, boolean overWrite, TransDataListener callback) throws DrasalioException{
		DrasalioAPIResult result = DrasalioAPIResult.Error;
		File file = new File(filePath);
		// Quota is checked against the local file length before any upload request, and a
		// shortfall returns SpaceOver at once.
		if (!isQuotaEnough(driveId, file.length()))
			return DrasalioAPIResult.SpaceOver;
		
		ProxyUploadInfo proxyUploadInfo = XServerUploadProxy.requestUploadByPath(getToken(), remoteFolder, driveId, file, newName, file.length(), overWrite);
		// A non-OK status returns Error without calling the listener.
		if (!proxyUploadInfo.result.getStatus().equalsIgnoreCase("OK")) {
			return result;
		}
		
		// When the exited flag is set, no parts are sent and the result is OK. The fid is passed
		// on only if the response body's "fileInfo" parses to a non-null FileInfo.
		if (proxyUploadInfo.exited) {
			FileInfo fileInfo = FileInfoParser.parseFileInfo(proxyUploadInfo.result.body.getJSONObject("fileInfo"));
			
			if (fileInfo != null){
				Bundle data = new Bundle();
				data.putLong("fid", fileInfo.fid);
				callback.onPassData(data);
			}
			return DrasalioAPIResult.OK;
		}
		
		// Any non-OK result from sending parts is returned unchanged, and the commit is skipped.
		result = XServerUploadProxy.uploadPart(this, file, newName, callback, proxyUploadInfo);
		if (!result.equals(DrasalioAPIResult.OK))
			return result;
		
		// The commit reuses the session id and file info from the upload request. A null result is
		// turned into Error, and in that case no fid is reported.
		FileInfo fileInfo = XServerUploadProxy.commitUploadByPath(getToken(), proxyUploadInfo.fileUploadId, proxyUploadInfo.fileInfo, overWrite);

		if (fileInfo != null) {
			Bundle data = new Bundle();
			data.putLong("fid", fileInfo.fid);
			callback.onPassData(data);
			result = DrasalioAPIResult.OK;
		}else {
			result = DrasalioAPIResult.Error;
		}
		return result;
	}
	
	private DrasalioAPIResult _uploadSSS(long driveId, long parentFolderId, long newUni, String filePath, String newName, boolean overWrite, TransDataListener callback,
			Bundle extra) throws DrasalioException{
		DrasalioAPIResult result = DrasalioAPIResult.Error;
		File file = new File(filePath);
		Log.i("remote", "fileLength = "+file.length());
		if (!isQuotaEnough(driveId, file.length()))
		{
			Log.i("remote", "!isQuotaEnough");
			return DrasalioAPIResult.SpaceOver;
		}
		
		// Follows the same steps as _uploadByPath, but addresses the target by parent folder id.
		// It can also resume a cancelled upload and saves its state when cancelled.
		ProxyUploadInfo proxyUploadInfo = XServerUploadProxy.requestUpload(getToken(), parentFolderId, driveId, file, newName, file.length(), overWrite);
		if (!proxyUploadInfo.result.getStatus().equalsIgnoreCase("OK")){
			Log.i("remote", "get info failed");
			return result;
		}
		
		if (proxyUploadInfo.exited) {
			Log.i("remote", "proxyUploadInfo.exited");
			FileInfo fileInfo = FileInfoParser.parseFileInfo(proxyUploadInfo.result.body.getJSONObject("fileInfo"));
			
			if (fileInfo != null){
				Bundle data = new Bundle();
				data.putLong("fid", fileInfo.fid);
				callback.onPassData(data);
			}
			return DrasalioAPIResult.OK;
		}
		
		// resume a cancelled upload with the saved chunk ids
		if(extra.containsKey(filePath)){
		    Log.i("remote", "extra.containsKey(localPath) "+filePath);
		    String taskInfo = extra.getString(filePath);
		    Log.i("DrasalioLilacUfaAPI", "taskInfo "+taskInfo);
		    // The saved task info is JSON. Each entry of its "cis" array is appended in order to
		    // the session's cis list before any part is sent. For example, {"cis":["a","b"]} adds
		    // two entries.
		    JSONObject uidInfo = JSON.parseObject(taskInfo);
		    JSONArray cis_array = uidInfo.getJSONArray("cis");
		    for(int i = 0; i < cis_array.size(); i++) {
		        proxyUploadInfo.fileInfo.cis.add(cis_array.getString(i));
		    }
		}
		
        Log.i("remote", "uploadPart");
		result = XServerUploadProxy.uploadPart(this, file, newName, callback, proxyUploadInfo);
		if (!result.equals(DrasalioAPIResult.OK)){
		    Log.i("remote", "uploadPart result "+result.name());
			// Only Cancel produces this Bundle. It holds the upload id and the current cis list,
			// the same key the resume step reads from extra. Other failures return with no saved
			// state.
			if (result.equals(DrasalioAPIResult.Cancel)){
				Bundle data = new Bundle();
		    	data.putString("type", "ufaUpload");
		    	data.putString("prefName", TASK_PREF_NAME);
				data.putString("fileUploadId", proxyUploadInfo.fileUploadId);
				data.putStringArray("cis", proxyUploadInfo.fileInfo.cis.toArray(new String[proxyUploadInfo.fileInfo.cis.size()]));
				callback.onPassData(data);
			}
			return result;
		}
		Log.i("remote", "commitUpload");
		// A null FileInfo from the commit gives Error. Otherwise the new fid goes to the listener
		// and the result is OK.
		FileInfo fileInfo = XServerUploadProxy.commitUpload(getToken(), proxyUploadInfo.fileUploadId, proxyUploadInfo.fileInfo, overWrite);
		
		if (fileInfo != null){
			Bundle data = new Bundle();
			data.putLong("fid", fileInfo.fid);
			callback.onPassData(data);
			result = DrasalioAPIResult.OK;
		}else
			result = DrasalioAPIResult.Error;
		
		return result;
	}
	
	private DrasalioAPIResult _downloadByPath(File localFile, long driveId, String remoteFile, boolean allowBreakpoint, long totalLength, TransDataListener callback) throws DrasalioException {
	    Log.i("DrasalioLilacUfaAPI","Filename = "+localFile.getName());
	    // Without breakpoints, an existing local file is deleted, so its length reads 0 and the
	    // whole file is requested. With breakpoints, the range starts after the bytes already on
	    // disk: totalLength 1000 and 400 local bytes give offset 400 and length 600.
	    if(!allowBreakpoint && localFile.exists() && localFile.isFile())
	      localFile.delete();
	    long exitedLen = localFile.length();
	    ProxyDownloadInfo downIfno = XServerDownloadProxy.requestDownloadByPath(getToken(), remoteFile, driveId, exitedLen, totalLength - exitedLen);
	    if (!downIfno.result.getStatus().equals("OK"))
	      throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, downIfno.result.body);
	    return XServerDownloadProxy.downloadData(downIfno, totalLength, localFile, callback);
	}
	
	private DrasalioAPIResult _downloadSSS(File localFile, long driveId, long fid, long root, boolean allowBreakpoint, long totalLength, TransDataListener callback) throws DrasalioException {
	    Log.i("DrasalioLilacUfaAPI","Filename = "+localFile.getName());
	    // Uses the same resume rule as _downloadByPath, but requests the file by its id.
	    if(!allowBreakpoint && localFile.exists() && localFile.isFile())
	      localFile.delete();
	    long exitedLen = localFile.length();
	    ProxyDownloadInfo downIfno = XServerDownloadProxy.requestDownload(getToken(), fid, driveId, exitedLen, totalLength - exitedLen);
	    if (!downIfno.result.getStatus().equals("OK"))
	      throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, downIfno.result.body);
	    return XServerDownloadProxy.downloadData(downIfno, totalLength, localFile, callback);
	  }
}
