/*
 * Drives a chunked upload against an upload centre and one of its storage nodes, using centre
 * details already stored in an UploadFilePack. requestUplaod asks the centre whether the file is
 * already present. If it is, x_etag, sign, x_key and x_size are copied into the file info; if not,
 * the node address, fileUploadId and per-part ids are stored in mNodeInfo. upload then sends each
 * part to that node and collects the partCommitIds, and commit hands those ids back to the centre
 * to obtain the same four fields. cancelUpload and uploadListPart are standalone calls keyed only
 * by a fileUploadId.
 */
package cn.drasalio.ufa.upload.master;

import cn.drasalio.android.log.Log;
import cn.drasalio.ufa.upload.UploadFilePack;
import cn.drasalio.ufa.upload.model.CenterInfo;
import cn.drasalio.ufa.upload.model.NodeInfo;
import cn.drasalio.ufa.upload.model.RequestFile;
import cn.drasalio.ufa.upload.model.RequestPart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.a.a_2;
import com.drasalio.client.a.c_2;
import com.drasalio.client.j;
import com.drasalio.client.l;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class CenterUploadMaster {
	private static final String LOG_TAG = CenterUploadMaster.class.getSimpleName();
	
	/**
	 * Returns FileAlreadyExsit when the centre reports the file as present and null otherwise, so
	 * a null result means the caller goes on to upload. mCenterInfo and mFileInfo must be set
	 * beforehand, and the postParam of the file info is what gets sent.
	 */
	public static a_2.b_2 requestUplaod(j xCommClient, UploadFilePack uploadFilePack) throws c_2{
		CenterInfo centerInfo = uploadFilePack.mCenterInfo;
		RequestFile preFile = uploadFilePack.mFileInfo;
		a_2.b_2 result = null;
		NodeInfo nodeInfo = new NodeInfo();
		
		String url = String.format("%s/requestUpload?auth=%s&bucket=%s", 
				centerInfo.centerAddr, centerInfo.centerAuth, centerInfo.centerBucket);
		
		Log.i(LOG_TAG, "Center requestUpload=" + url.toString());
		l resp =  xCommClient.b(url, preFile.postParam,null);
		Log.i(LOG_TAG, "Center requestUpload Result=" + resp.b.toString());

		//服务器已有，则直接返回
		Boolean existed = resp.b.getBoolean("existed");
		// A missing existed key counts as false and leads to the node branch.
		if(existed != null && existed.booleanValue()){
			String x_etag = resp.b.getString("x_etag");
			 String sign = resp.b.getString("sign");
			String x_key = resp.b.getString("x_key");
			// x_size must be present in the reply, because longValue() is called on the boxed
			// value without a null check.
			long x_size = resp.b.getLong("x_size").longValue();
			
			preFile.x_etag = x_etag;
			preFile.sign = sign;
			preFile.x_key = x_key;
			preFile.x_size = x_size;
			
			result = a_2.b_2.FileAlreadyExsit;
		}else{
			//服务器没有，取得节点信息
			String fileUploadId = resp.b.getString("fileUploadId");
			JSONArray nodesList = resp.b.getJSONArray("nodes");
			// Only the first listed node is used, so the reply must contain at least one node.
			String nodeAddr = nodesList.getJSONObject(0).getString("addr");
			JSONArray puIds = resp.b.getJSONArray("partUploadIds");
			nodeInfo.fileUploadId = fileUploadId;
			nodeInfo.nodeAddr = nodeAddr;
			nodeInfo.puIds = puIds;
			
			// mNodeInfo is set only on this branch, and both upload and commit read it.
			uploadFilePack.mNodeInfo = nodeInfo;
		}
		
		return result;
	}
	
	//TODO:文件的SHA1校验现在没有做
	public static a_2.b_2 upload(j xCommClient, UploadFilePack uploadFilePack, File file, a_2.a_3 listener) throws c_2, IOException{
		a_2.b_2 result = a_2.b_2.OK;
		
		RequestFile preFile = uploadFilePack.mFileInfo;
		NodeInfo nodeInfo = uploadFilePack.mNodeInfo;
		
		long totalLen = preFile.filesize;
		long offset = 0;
		
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		//遍历Part
		int failTry = 0;//失败次数
		
		byte[] tmpBuffer = null;
		PART_LOOP: for(int i = 0; i < preFile.partList.size(); i++){
			RequestPart reqPart = (RequestPart)preFile.partList.get(i);
			// partNumber is used as an index into the partUploadIds array from requestUplaod, so
			// it must lie within that array.
			String puId = nodeInfo.puIds.getString(reqPart.partNumber);
			String partUrl = String.format("%s/uploadPart?fileUploadId=%s&partNumber=%s&partSha1=%s&partSize=%s&partUploadId=%s", 
					nodeInfo.nodeAddr, nodeInfo.fileUploadId, reqPart.partNumber, reqPart.partSha1, reqPart.partSize, puId);
			
			//根据file，分割当前块
			if(tmpBuffer == null){
				// The buffer is kept while consecutive parts share a size and replaced when the
				// size changes, so a run of equal-sized parts needs only one allocation.
				tmpBuffer = new byte[reqPart.partSize.intValue()];
			}else if(tmpBuffer.length != reqPart.partSize.intValue()){
				tmpBuffer = new byte[reqPart.partSize.intValue()];
			}
			raf.seek(reqPart.offset);
			int readLen = raf.read(tmpBuffer);
			// If nothing can be read at this offset, the part loop ends and the result reached so
			// far is returned.
			if(readLen <= 0){
				break;
			}
			
			//POST-TRY-PART
			POST_TRY_PART: while(listener.onTransFail(failTry)){
				try{
					Log.i(LOG_TAG, "POST failTry======" + failTry);	
					l resp = xCommClient.b(partUrl, tmpBuffer,null);
					Log.i(LOG_TAG, "POST result======" + resp.b.toString());
									
					String commitId = resp.b.getString("partCommitId");
					Log.i(LOG_TAG, "commitId====" + commitId);
					// A reply without partCommitId records Error and adds no commit id; the
					// continue below still moves on to the next part.
					if(commitId == null){
						result = a_2.b_2.Error;
					}else{
						//post成功，加入commitID
						preFile.cis.add(commitId);
						
						//post成功
						offset += reqPart.partSize.intValue();
							
						//监听返回false则取消传输
						if(!listener.onTransData(offset, totalLen)){
							// Cancel is recorded and the remaining parts are not sent.
							result = a_2.b_2.Cancel;
							break PART_LOOP;
						}
					}
				}catch(c_2 err){
					//3 为网络错误
					if(err.a() == 3){
						// Error code 3 gets an extra listener check here; a false answer closes
						// the file and rethrows instead of returning Error.
						Log.i(LOG_TAG, "POST NET_ERROR_CODE ======" + failTry);	
						//post任务失败
						Log.i(LOG_TAG, "POST failTry======" + failTry);	
						if(!listener.onTransFail(failTry)){
							//取消传输，则抛出异常
							raf.close();
							throw err;
						}
						
					}
					// Every caught error, whatever its code, counts as one failure before the
					// retry condition is checked again.
					failTry++;
					continue POST_TRY_PART;
				}

				continue PART_LOOP;
			}//while
			result = a_2.b_2.Error;
			break;
			
		}//for	
		
		//关闭操作
		raf.close();
		return result;
	}

	/**
	 * Sends fileUploadId and the collected commit ids to the centre. A resp.a of OK copies the
	 * four x_ fields into the file info and returns OK, ERR_KEY_EXISTED maps to FileAlreadyExsit,
	 * and any other value maps to NeedRequest. Both comparisons are case-sensitive.
	 */
	public static a_2.b_2 commit(j xCommClient, UploadFilePack uploadFilePack) throws c_2{
		a_2.b_2 result = a_2.b_2.OK;
		NodeInfo nodeInfo = uploadFilePack.mNodeInfo;
		RequestFile preFile = uploadFilePack.mFileInfo;
		CenterInfo centerInfo = uploadFilePack.mCenterInfo;
		
		HashMap param = new HashMap();
		param.put("fileUploadId", nodeInfo.fileUploadId);
		param.put("partCommitIds", preFile.cis);
		
		String commitUrl = String.format("%s/commit",centerInfo.centerAddr);
		
		l resp = null;
		Log.i(LOG_TAG, "commitId url ====" + commitUrl);
		resp = xCommClient.a(commitUrl, param,null);
		Log.i(LOG_TAG, "commitId result  ====" + resp.b.toString());

		String commitResult = resp.a;
		if (commitResult.equals("OK")) {
			String x_etag = resp.b.getString("x_etag");
			 String sign = resp.b.getString("sign");
			String x_key = resp.b.getString("x_key");
			long x_size = resp.b.getLong("x_size").longValue();
			
			preFile.x_etag = x_etag;
			preFile.sign = sign;
			preFile.x_key = x_key;
			preFile.x_size = x_size;
		} else if (commitResult.equals("ERR_KEY_EXISTED")) {
			result = a_2.b_2.FileAlreadyExsit;
		} else{
			result = a_2.b_2.NeedRequest;
		}
		return result;
	}
	
	/**
	 * Returns the raw status from resp.a without interpreting it; the centre address and auth are
	 * passed in directly instead of through an UploadFilePack.
	 */
	public static String cancelUpload(j xCommClient, String ctrlAddr, String auth, String fileUploadId) throws c_2{
		HashMap param = new HashMap();
		param.put("fileUploadId", fileUploadId);
		String url = String.format("%s/cancelUpload?auth=%s", ctrlAddr, auth);
		l resp = null;
		resp = xCommClient.a(url, param,null);
		
		String cancelUploadResult = resp.a;
		
		return cancelUploadResult;
	}
	
	/**
	 * Returns resp.b as it is; it must be non-null, because it is logged with toString().
	 */
	public static JSONObject uploadListPart(j xCommClient, String ctrlAddr, String auth, String fileUploadId) throws c_2{
		HashMap param = new HashMap();
		param.put("fileUploadId", fileUploadId);
		JSONObject result = null;
		String listPartUrl = String.format("%s/listPart?auth=%s", ctrlAddr, auth);

		l resp = null;
		Log.i(LOG_TAG, "uploadListPart url=====" + listPartUrl);
		resp = xCommClient.a(listPartUrl, param,null);
		result = resp.b;
		
		Log.i(LOG_TAG, "uploadListPart result=====" + result.toString());
		
		return result;
    }
}
