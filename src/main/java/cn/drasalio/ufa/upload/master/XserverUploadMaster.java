/*
 * Opens and closes an upload with the file service. requestUpload parses the local file into an
 * UploadFilePack and fills its mCenterInfo from the reply. uploadCommit later sends the file
 * metadata together with the x_etag, sign, x_key and x_size that CenterUploadMaster left in the
 * file info. The endpoint fields are built once, at class initialisation, from the host the API
 * reports.
 */
package cn.drasalio.ufa.upload.master;

import cn.drasalio.android.log.Log;
import cn.drasalio.ufa.TransHelper;
import cn.drasalio.ufa.api.DrasalioLilacUfaAPI;
import cn.drasalio.ufa.upload.UploadFilePack;
import cn.drasalio.ufa.upload.model.CenterInfo;
import cn.drasalio.ufa.upload.model.RequestFile;

import com.alibaba.fastjson.JSON;
import com.drasalio.client.a.c_2;
import com.drasalio.client.h;
import com.drasalio.client.j;
import com.drasalio.client.l;
import com.drasalio.client.model.a_2;

import java.io.File;
import java.util.HashMap;

public class XserverUploadMaster  {
	
	/**
	 * Read once when the class loads; changing it later does not rebuild the endpoint fields
	 * below.
	 */
	public static String serverURL = DrasalioLilacUfaAPI.getUriHost();
	public static final String PATH_FSS = "/fs/api";
	
	public static String URI_FILE_REQUEST_UPLOAD = "/requestUpload";
	public static String URI_FILE_COMMIT_UPLOAD = "/commitUpload";
	
	public static String URI_FILE_REQUEST_UPLOAD_BY_PATH = "/requestUploadByPath";
	public static String URI_FILE_COMMIT_UPLOAD_BY_PATH = "/commitUploadByPath";
	
	static{
		// Each path is prefixed with serverURL and PATH_FSS, so a host H turns /requestUpload into
		// H/fs/api/requestUpload; a null host becomes the text null through String.valueOf.
		URI_FILE_REQUEST_UPLOAD = new StringBuilder(String.valueOf(serverURL))
				.append(PATH_FSS).append(URI_FILE_REQUEST_UPLOAD).toString();
		URI_FILE_COMMIT_UPLOAD = new StringBuilder(String.valueOf(serverURL))
				.append(PATH_FSS).append(URI_FILE_COMMIT_UPLOAD).toString();
		
		URI_FILE_REQUEST_UPLOAD_BY_PATH = new StringBuilder(String.valueOf(serverURL))
				.append(PATH_FSS).append(URI_FILE_REQUEST_UPLOAD_BY_PATH).toString();
		URI_FILE_COMMIT_UPLOAD_BY_PATH = new StringBuilder(String.valueOf(serverURL))
				.append(PATH_FSS).append(URI_FILE_COMMIT_UPLOAD_BY_PATH).toString();
	}
	
	private static final String TAG = "XserverUploadMaster";

	
	/**
	 * 请求上传，提交参数：token、parent、gid、overWrite、name、size、apiMethod、postSha1
	 * 成功时返回结果中的 uctrAddr、auth、bucket 保存为中心信息，否则返回 null
	 * @param gid --上传的群组
	 * @param file --要上传的文件
	 * @param token --传入的用户token
	 * @param overWrite --是否允许覆盖同名文件
	 */
	public static UploadFilePack requestUpload(j xCommClient, long uid, long gid, File file, String fileMd5, String token, boolean overWrite) 
			throws c_2{
			
		UploadFilePack pack = new UploadFilePack();

		RequestFile fileInfo = TransHelper.parseFile(uid,gid,file,fileMd5);
		pack.mFileInfo = fileInfo;
		
		HashMap param = new HashMap(); 
		param.put("token", token);//form参数
		
		param.put("parent", fileInfo.fileparent);
		param.put("gid", gid);
		param.put("overWrite",overWrite);//可覆盖同名文件
		
		param.put("name",fileInfo.filename);
		param.put("size", fileInfo.filesize);//上传文件的大小
		
		param.put("apiMethod", "requestUpload");
		param.put("postSha1", fileInfo.postSha1);
		// The logged copy drops token, while the map that is sent still carries it.
		HashMap logParam = new HashMap(param);
		logParam.remove("token");
		String logText = JSON.toJSONString(logParam);
		Log.i(TAG,logText);
		l resp = xCommClient.a(URI_FILE_REQUEST_UPLOAD, param,null);
		Log.i(TAG, "result = "+resp.b.toJSONString());
		// The status check ignores case; any other status discards the whole pack, parsed file
		// info included, and returns null.
		if (resp.a.equalsIgnoreCase("OK")) {
			String uctrAddr = resp.b.getString("uctrAddr");
			String auth = resp.b.getString("auth");
			String bucket = resp.b.getString("bucket");
			CenterInfo centerInfo = new CenterInfo();
			centerInfo.centerAddr = uctrAddr;
			centerInfo.centerAuth = auth;
			centerInfo.centerBucket = bucket;
			pack.mCenterInfo = centerInfo;
		} else {
			pack = null;
		}
		
		return pack;
	}
	
	/**
	 * The x_ fields must already be filled, either by commit or by an existed reply in
	 * requestUplaod; gid comes from the parsed file info. resp.b goes to h.a with no status check
	 * here.
	 */
	public static a_2 uploadCommit(j 
			xCommClient, UploadFilePack uploadFilePack, String token, boolean overWrite) throws c_2{
		RequestFile preFileMain = uploadFilePack.mFileInfo;
		
		HashMap param = new HashMap();
		param.put("token",token);
		param.put("parent", preFileMain.fileparent);
		param.put("gid", preFileMain.filegid);
		param.put("overWrite", overWrite);//可覆盖同名文件
		
		param.put("name", preFileMain.filename);
		param.put("size", preFileMain.filesize);
		
		param.put("x_etag", preFileMain.x_etag);
		param.put("sign", preFileMain.sign);
		param.put("x_key", preFileMain.x_key);
		param.put("x_size", preFileMain.x_size);
		
		l resp = xCommClient.a(URI_FILE_COMMIT_UPLOAD, param,null);
		// Logging happens after the call, so a call that throws leaves no log line for this
		// commit.
		HashMap logParam = new HashMap(param);
		logParam.remove("token");
		Log.i(TAG, "commit = " + JSON.toJSONString(logParam));
		return h.a(resp.b);
	}
	
	//取消上传由监听器 onTransFail 返回 false 实现
	public static void cancelUpload() {
    }
}
