/*
 * Drives a whole upload against the server's file API in two steps. requestUpload posts token,
 * group, parent and name to the create-file URI, turns the reply into a RequestUploadParse resume
 * plan and points it at the write URI. uploadData then streams the local file through a fresh
 * HttpClientUpload using that plan. Only on an OK result does it call the close URI for the file.
 * Timeouts and other exceptions become result codes, and the uploader and stream are released on
 * every path.
 */
package cn.drasalio.reifs.master;

import cn.drasalio.android.utils.UriUtility;
import cn.drasalio.reifs.DrasalioUpload;
import cn.drasalio.reifs.impl.HttpClientUpload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.ApiUris;
import com.drasalio.client.DrasalioRemoteClient;
import com.drasalio.client.exception.DrasalioException;
import com.drasalio.trans.DrasalioDef;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.SocketTimeoutException;

public class DrasalioMaster {
    /**
     * 解析请求上传返回的json
     * @param response 返回json
     * @return 解析成功返回结果包，否则返回null
     */
    private static RequestUploadResultPack parseRequestUploadInfoJson(final String response
            , File file, String token, long gid) throws DrasalioException {
        // Any stat other than ok, compared ignoring case, is thrown with the whole reply.
        // Otherwise fileInfo feeds the plan, and the pack is null only when the plan parse reports
        // false.
        RequestUploadResultPack resultPack = new RequestUploadResultPack();
        JSONObject json = JSON.parseObject(response);
        String stat = json.getString(
                "stat");
        if (!stat.equalsIgnoreCase(
                "ok")) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, json);
        }
        JSONObject jsonObj = json.getJSONObject("fileInfo");
        RequestUploadParse resultInfo = new RequestUploadParse();
        if(resultInfo.parseRequestUploadInfo(jsonObj, file, token, gid)) {
            resultPack.requestInfo = resultInfo;
        }else{
            return null;
        }

        return resultPack;
    }

    /**
     * 请求上传
     * @param token 用户token
     * @param toGid 存储文件的gid
     * @param toFid 存储文件的父目录fid
     * @return 请求上传服务器返回的信息
     */
    public static RequestUploadResultPack requestUpload(String token
            , long toGid, long toFid, File file, String fileName) throws DrasalioException {
        try{
            String uri = ApiUris.URI_FILE_CREATE_FILE;
            JSONObject fileInfo = new JSONObject();
            fileInfo.put("token", token);
            fileInfo.put("gid", toGid);
            fileInfo.put("parent", toFid);
            fileInfo.put("name", fileName);
            fileInfo.put("overWrite", true);

            // The reply body is turned back into text so it goes through the same JSON parsing
            // path.
            RequestUploadResultPack resultPack = parseRequestUploadInfoJson(
                    DrasalioRemoteClient.requestServer(uri, fileInfo, null).body.toJSONString(), file, token, toGid);
            // A null pack or plan is passed back as it is, without a write URI.
            if(null == resultPack || null == resultPack.requestInfo){
                return resultPack;
            }
            String chunkUploadUri = ApiUris.URI_FILE_WRITE;
            // Chunk requests build their URLs from this URI plus the plan's query param.
            resultPack.requestInfo.setUploadUri(chunkUploadUri);

            return resultPack;
        }catch(Exception e){
            // All failures, including the DrasalioException from parsing, are rewrapped as code 10.
            throw new DrasalioException(DrasalioException.UNKNOWN_CODE, "", e);
        }
    }

    /**
     * Tells the server the file is finished; the reply is not checked.
     */
    private static void uploadClose(String token,
                                    long gid,
                                    long fid){
        String uri = ApiUris.URI_FILE_CLOSE;
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("gid", gid);
        data.put("fid", fid);

        DrasalioRemoteClient.requestServer(uri, data, null);
    }

    public static UploadResultPack uploadData(File file, DrasalioUpload.RequestUploadInfo requestInfo,
                                              DrasalioDef.TransDataListener listener){
        UploadResultPack result = new UploadResultPack();
        DrasalioUpload upload = new HttpClientUpload();
        upload.init(requestInfo, listener);
        BufferedInputStream bis = null;
        try {
            // Buffered so the uploader's chunk reads and single-byte reads during block skips do
            // not each go to the file.
            bis = new BufferedInputStream(new FileInputStream(file));
            result.result = upload.upload(bis);
            if(result.result == DrasalioDef.DrasalioAPIResult.OK) {
                // Close runs only after every block was sent or skipped; Cancel and Error leave
                // the file unclosed on the server.
                long fid = requestInfo.getFileFid();
                long gid = requestInfo.getFileGid();
                uploadClose(requestInfo.getFileToken(), gid, fid);
            }
        }catch (SocketTimeoutException e){
            e.printStackTrace();
            result.result = DrasalioDef.DrasalioAPIResult.NetTimeout;
        } catch (Exception e) {
            e.printStackTrace();
            result.result = DrasalioDef.DrasalioAPIResult.Error;
        }finally {
            // Runs on every path, so the uploader state and the file handle are released even
            // after an exception.
            upload.terminal();
            UriUtility.closeInputStream(bis);
        }
        return result;
    }

    public static class UploadResultPack{
        /**
         * Starts as Error, so a pack whose result is never assigned reads as a failure.
         */
        public DrasalioDef.DrasalioAPIResult result = DrasalioDef.DrasalioAPIResult.Error;    /*上传执行状态*/
        public DrasalioUpload.UploadResult uploadInfo = null;         /*上传结果*/
    }

    public static class RequestUploadResultPack {
        public DrasalioDef.DrasalioAPIResult          result = null;    /*网络请求执行状态*/
        public DrasalioUpload.RequestUploadInfo    requestInfo = null;
    }
}
