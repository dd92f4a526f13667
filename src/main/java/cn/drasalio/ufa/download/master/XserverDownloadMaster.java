/*
 * Asks the file server where a file lives. It returns either a DownloadFilePack carrying the
 * storage center's address, auth, bucket and key, ready for CenterDownloadMaster.requestDownlaod,
 * or, in proxy mode, a direct download URL. Both calls post a JSON body to the same
 * requestDownload endpoint.
 */
package cn.drasalio.ufa.download.master;

import cn.drasalio.android.log.Log;
import cn.drasalio.ufa.api.DrasalioLilacUfaAPI;
import cn.drasalio.ufa.download.DownloadFilePack;
import cn.drasalio.ufa.download.model.DownloadFile;
import cn.drasalio.ufa.upload.model.CenterInfo;

import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.a.RequestException;
import com.drasalio.client.ApiClient;
import com.drasalio.client.ApiResponse;

public class XserverDownloadMaster {
	private static final String LOG_TAG = "XserverDownloadMaster";
	public final static String PATH_FSS = "/fs/api";

	/**
	 * The host is read once when the class loads; the static block then prefixes it and PATH_FSS
	 * onto both paths, so later changes to serverURL leave them unchanged.
	 */
	public static String serverURL = DrasalioLilacUfaAPI.getUriHost();
	public static String URI_FILE_REQUEST_DOWNLOAD = "/requestDownload";
	public static String URI_FILE_REQUEST_DOWNLOAD_BY_PATH = "/requestDownloadByPath";

	static {
		URI_FILE_REQUEST_DOWNLOAD = serverURL + PATH_FSS
				+ URI_FILE_REQUEST_DOWNLOAD;
		URI_FILE_REQUEST_DOWNLOAD_BY_PATH = serverURL + PATH_FSS
				+ URI_FILE_REQUEST_DOWNLOAD_BY_PATH;
	}

	public static DownloadFilePack requestDownload(long fid, long gid,
			String fileName, ApiClient client, String token, boolean isProxy)
			throws RequestException {

		DownloadFilePack filePack = new DownloadFilePack();
		DownloadFile fileInfo = new DownloadFile();
		fileInfo.setPid(fid);
		fileInfo.setName(fileName);
		filePack.setmFileInfo(fileInfo);
		JSONObject param = new JSONObject();
		param.put("token", token);
		param.put("fid", fid);
		param.put("gid", gid);
		param.put("apiMethod", "requestDownload");
		param.put("proxy", isProxy);
		Log.i(LOG_TAG, "params = fid=" + fid + ", gid=" + gid + ", proxy=" + isProxy);
		ApiResponse result = client.request(URI_FILE_REQUEST_DOWNLOAD, param
				.toString().getBytes(), null);
		Log.i(LOG_TAG, "result = " + result.data.toJSONString());

		// The status match ignores case; any other status returns null instead of a pack.
		if (result.status.equalsIgnoreCase("OK")) {
			String address = result.data.getString("uctrAddr");
			String auth = result.data.getString("auth");
			String bucket = result.data.getString("bucket");
			CenterInfo centerInfo = new CenterInfo(address, auth, bucket);
			// objKey is set separately because the CenterInfo constructor takes only the address,
			// auth and bucket.
			centerInfo.objKey = result.data.getString("key");
			filePack.setmCenterInfo(centerInfo);
		} else {
			filePack = null;
		}
		return filePack;
	}

	public static String requestDownloadByProxy(long fid, ApiClient client,
			String token) throws RequestException {

		JSONObject param = new JSONObject();
		param.put("token", token);
		param.put("fid", fid);
		param.put("apiMethod", "requestDownload");
		// Unlike requestDownload, no gid is sent and proxy is always true.
		param.put("proxy", true);
		Log.i(LOG_TAG, "download request" + URI_FILE_REQUEST_DOWNLOAD + "||fid="
				+ fid);
		ApiResponse result = client.request(URI_FILE_REQUEST_DOWNLOAD, param
				.toString().getBytes(), null);
		Log.i(LOG_TAG, "download request result" + result.status + "|" + result.data);
		// The URL is read without checking the status, so a response lacking downloadUrl gives
		// null.
		return result.data.getString("downloadUrl");
	}

}
