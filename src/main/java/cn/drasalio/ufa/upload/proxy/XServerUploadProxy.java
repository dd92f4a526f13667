/*
 * Runs a multipart upload against the server in three steps that must come in order. requestUpload
 * or requestUploadByPath splits the file into parts with TransHelper.parseFile and sends their
 * info to the server. They fill a ProxyUploadInfo with the upload id and the upload nodes.
 * uploadPart then posts each remaining part to the first node and appends the returned commit ids
 * to the shared RequestFile's cis list. commitUpload or commitUploadByPath sends that list to
 * finish the file. Each request logs a copy of its parameters with the token removed.
 */
package cn.drasalio.ufa.upload.proxy;

import android.text.TextUtils;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;
import cn.drasalio.ufa.TransHelper;
import cn.drasalio.ufa.upload.model.RequestFile;
import cn.drasalio.ufa.upload.model.RequestPart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.ApiResponse;
import com.drasalio.client.ApiUris;
import com.drasalio.client.FileInfoParser;
import com.drasalio.client.ProgressRequestBody;
import com.drasalio.client.DrasalioRemoteClient;
import com.drasalio.client.TransDataSender;
import com.drasalio.client.exception.DrasalioException;
import com.drasalio.trans.DrasalioDef;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class XServerUploadProxy {
    private static final String TAG = "XServerUploadProxy";

    /**
     * Finishes an upload by parent id and name, sending every commit id gathered in handle.cis by
     * uploadPart. It returns the parsed fileInfo when the reply status equals "OK" ignoring case,
     * and null otherwise.
     */
    public static FileInfo commitUpload(String token, String fileUploadId, RequestFile handle,boolean overWrite) {
        Log.i("remote","commitUpload ");
        JSONObject params = new JSONObject();
        params.put("token", token);
        params.put("fileUploadId", fileUploadId);
        params.put("partCommitIds", handle.cis);
        params.put("parent", handle.fileparent);
        params.put("name",handle.filename);
        params.put("size",handle.filesize);
        params.put("gid",handle.filegid);
        params.put("overWrite",overWrite);
        params.put("c_mtime",handle.c_mtime);
        // The token is removed from a clone, so it stays out of the log while params, which is
        // sent, still carries it.
        JSONObject logParams = params.clone();
        logParams.remove("token");
        Log.i(TAG,"params ="+ JSONObject.toJSONString(logParams));
        ApiResponse ret = DrasalioRemoteClient.requestServer(ApiUris.URI_FILE_COMMIT_UPLOAD, params,null);
        Log.i(TAG,"ret ="+ret.body);
        if (ret.getStatus().equalsIgnoreCase("OK")) {
            FileInfo info = FileInfoParser.parseFileInfo(ret.body.getJSONObject("fileInfo"));
            return info;
        }

        return null;
    }

    /**
     * Path-based twin of commitUpload: it names the target by handle.filePath instead of parent
     * and name, sends no "name" key, and asks the server to create missing directories.
     */
    public static FileInfo commitUploadByPath(String token, String fileUploadId, RequestFile handle,boolean overWrite) {
        Log.i("remote","commitUploadByPath ");
        JSONObject params = new JSONObject();
        params.put("token", token);
        params.put("fileUploadId", fileUploadId);
        params.put("partCommitIds", handle.cis);
        params.put("path", handle.filePath);
        params.put("size",handle.filesize);
        params.put("gid",handle.filegid);
        params.put("overWrite",overWrite);
        params.put("isCreateDir",true);
        params.put("c_mtime",handle.c_mtime);
        JSONObject logParams = params.clone();
        logParams.remove("token");
        Log.i(TAG,"params ="+ JSONObject.toJSONString(logParams));
        ApiResponse ret = DrasalioRemoteClient.requestServer(ApiUris.URI_FILE_COMMIT_UPLOAD_BY_PATH, params,null);
        Log.i(TAG,"ret ="+ret.body);
        if (ret.getStatus().equalsIgnoreCase("OK")) {
            FileInfo info = FileInfoParser.parseFileInfo(ret.body.getJSONObject("fileInfo"));
            return info;
        }
        return null;
    }


    /**
     * Builds the per-part POST address from the node address, e.g. node A, id u7 and part 3 give
     * "A/uploadPart?fileUploadId=u7&partNumber=3&partSha1=…&partSize=…". uploadRateLimit is
     * appended only when speedLimit is non-empty, so null leaves it out.
     */
    private static String getUploadPartUrl(String unode, String fileUploadId, Integer partNumber, String partSha1, Integer partSize,String speedLimit) {
        if(!TextUtils.isEmpty(speedLimit)){
            return String.format("%s/uploadPart?fileUploadId=%s&partNumber=%s&partSha1=%s&partSize=%s&uploadRateLimit=%s", unode, fileUploadId, partNumber, partSha1, partSize,speedLimit);
        }else {
            return String.format("%s/uploadPart?fileUploadId=%s&partNumber=%s&partSha1=%s&partSize=%s", unode, fileUploadId, partNumber, partSha1, partSize);
        }

    }

    /**
     * Registers an upload under a parent id. A null file returns an empty ProxyUploadInfo whose
     * result and fileInfo stay null, before any request is made.
     */
    public static ProxyUploadInfo requestUpload(String token, long parent, long gid, File file, String filename, long filesize, boolean overWrite) {
        ProxyUploadInfo ret = new ProxyUploadInfo();
        if(file==null){
            return ret;
        }

        RequestFile handle = TransHelper.parseFile(parent,gid,file,filename);
        // The last-modified time is stored on the handle so that commitUpload later sends the same
        // c_mtime that is sent here.
        handle.c_mtime = file.lastModified();
        ret.fileInfo = handle;

        JSONObject params = new JSONObject();
        params.put("token", token);
        params.put("parent", parent);
        params.put("gid", gid);
        params.put("name", filename);
        params.put("size", filesize);
        params.put("overWrite", overWrite);
        params.put("c_mtime", file.lastModified());
        // partsInfo is the per-part description string produced by parseFile, parsed into a JSON
        // array.
        params.put("partsInfo", JSON.parseArray(handle.postParam));

        JSONObject logParams = params.clone();
        logParams.remove("token");
        Log.d(TAG,"params="+logParams.toJSONString());
        ApiResponse rawret = DrasalioRemoteClient.requestServer(ApiUris.URI_FILE_REQUEST_UPLOAD, params,null);
        Log.d(TAG,"ret ="+rawret.body.toJSONString());
        ret.result = rawret;
        // The id, nodes and flags are read only on an OK status; otherwise the caller has just
        // result and fileInfo. getBooleanValue yields false when "existed" is absent.
        if (rawret.getStatus().equalsIgnoreCase("OK")) {
            JSONObject body = rawret.body;
            ret.exited = body.getBooleanValue(ProxyUploadInfo.EXISTED);
            ret.fileUploadId = body.getString(ProxyUploadInfo.FILEUPLOADID);
            ret.unodes = body.getJSONArray(ProxyUploadInfo.NODES);
            // speedLimit stays null unless the server sends uploadRateLimit, and getUploadPartUrl
            // then omits the rate parameter.
            if(body.containsKey(ProxyUploadInfo.SPEED_LIMIT)){
               ret.speedLimit= body.getString(ProxyUploadInfo.SPEED_LIMIT);
            }
        }

        return ret;
    }

    /**
     * Path-based variant of requestUpload. A relative path gets a leading separator, e.g.
     * "docs/a.txt" becomes "/docs/a.txt", and the server is asked to create missing directories.
     */
    public static ProxyUploadInfo requestUploadByPath(String token, String path, long gid, File file, String filename, long filesize, boolean overWrite) {
        if (!path.startsWith(File.separator)) {
            path = File.separator + path;
        }
        Log.i("remote","requestUploadByPath");
        RequestFile handle = TransHelper.parseFile(path, gid,file,filename);
        ProxyUploadInfo ret = new ProxyUploadInfo();
        ret.fileInfo = handle;
        JSONObject params = new JSONObject();
        params.put("token", token);
        params.put("path", path);
        params.put("gid", gid);
        params.put("size",filesize);
        params.put("overWrite", overWrite);
        params.put("partsInfo", JSON.parseArray(handle.postParam));
        params.put("isCreateDir", true );
        params.put("c_mtime", file.lastModified());
        JSONObject logParams = params.clone();
        logParams.remove("token");
        Log.i(TAG,"params="+logParams.toJSONString());
        ApiResponse rawret = DrasalioRemoteClient.requestServer(ApiUris.URI_FILE_REQUEST_UPLOAD_BY_PATH, params,null);
        Log.i(TAG,"ret ="+rawret.body.toJSONString());
        ret.result = rawret;
        // uploadRateLimit is not read here, so uploads started by path always build part addresses
        // without a rate limit.
        if (rawret.getStatus().equalsIgnoreCase("OK")) {
            JSONObject body = rawret.body;
            ret.exited = body.getBooleanValue(ProxyUploadInfo.EXISTED);
            ret.fileUploadId = body.getString(ProxyUploadInfo.FILEUPLOADID);
            ret.unodes = body.getJSONArray(ProxyUploadInfo.NODES);
        }

        return ret;
    }

    /**
     * Uploads the parts that have no commit id yet, so it expects upload_info from an OK request
     * with its id and nodes filled in. It returns OK, Error or Cancel. A timeout or an IO failure
     * that did not come from a cancellation is thrown as a DrasalioException.
     */
    public static DrasalioDef.DrasalioAPIResult uploadPart(final DrasalioRemoteClient mScLilacPost, File file, String filename, DrasalioDef.TransDataListener listener, ProxyUploadInfo upload_info) throws DrasalioException {

        DrasalioDef.DrasalioAPIResult ret = DrasalioDef.DrasalioAPIResult.OK;
        RandomAccessFile raf = null;
        OkHttpClient okhttpClient = null;
        Call call = null;
        byte[] buffer = null;

        try {

            RequestFile handle = upload_info.fileInfo;
            // Only the "addr" of each node is kept, and only the first address is used below.
            String unodes[] = new String[upload_info.unodes.size()];

            for (int i = 0; i < upload_info.unodes.size(); ++i) {
                unodes[i] = ((JSONObject) upload_info.unodes.get(i)).getString("addr");
            }

            // With no nodes it returns Error before opening the file.
            if (unodes.length == 0) {
                Log.e(TAG, "unodeUrls.length == 0");
                return DrasalioDef.DrasalioAPIResult.Error;
            } else {
                // Resumed progress starts at the committed part count times PART_SIZE, e.g. 2
                // committed parts give 2 × PART_SIZE bytes already sent.
                long transLen = handle.cis.size() * DrasalioDef.PART_SIZE;
                long totalSize = file.length();
                Log.i(TAG, "filename="+filename);
                Log.i(TAG, "transLen="+transLen);
                Log.i(TAG, "totalSize="+totalSize);


                int numberOfParts = handle.partList.size();
                String url_prefix = unodes[0];
                Log.i("remote","RandomAccessFile");

                raf = new RandomAccessFile(file,"r");

                // The sender gets the listener, the file length and the resumed length.
                // setCurrentPos moves its base forward after each committed part.
                TransDataSender sender = new TransDataSender(listener, totalSize, transLen);
                // parts that already have a commit id are skipped, so the upload resumes
                for (int i = handle.cis.size(); i < numberOfParts; ++i) {
                    RequestPart part = handle.partList.get(i);

                    String url = getUploadPartUrl(url_prefix, upload_info.fileUploadId, part.partNumber, part.partSha1, part.partSize,upload_info.speedLimit);
                    Log.i(TAG, "url="+url);
                    Log.i(TAG, "part.partSize="+part.partSize);
                    // One buffer is reused and replaced only when a part's size differs, e.g. a
                    // smaller final part gets a new array of its exact size.
                    if (buffer == null) {
                        buffer = new byte[part.partSize];
                    } else {
                        if (buffer.length != part.partSize) {
                            buffer = new byte[part.partSize];
                        }
                    }

                    // read returns -1 at end of file, which ends the loop with ret still OK.
                    raf.seek(part.offset);
                    long cnt = raf.read(buffer);
                    if (cnt <= 0) {
                        break;
                    }
                    // Each part gets a client built from the shared OkHttpUtils client with
                    // 300-second connect, read and write timeouts. An expired timeout reaches the
                    // SocketTimeoutException handler.
                    okhttpClient = OkHttpUtils.getInstance().getOkHttpClient().newBuilder().connectTimeout(300 * 1000, TimeUnit.MILLISECONDS).readTimeout(300 * 1000, TimeUnit.MILLISECONDS).writeTimeout(300 * 1000, TimeUnit.MILLISECONDS).build();

                    Request.Builder builder = new Request.Builder();
                    Log.d(TAG,"buffer size = ["+buffer.length+"]");
                    final RequestBody fileBody = RequestBody.create(DrasalioRemoteClient.STREAM_MEDIA_TYPE, buffer);
                    // When sender.transfer returns false, the callback cancels through
                    // mScLilacPost. The blocked execute then throws an IOException, which the
                    // handler below turns into Cancel.
                    RequestBody requestBody = new ProgressRequestBody(fileBody, new ProgressRequestBody.ProgressListener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            boolean value = sender.transfer(bytesWritten, contentLength);
                            if (value == false) {
                                mScLilacPost.cancelCall(sender);
                            }
                        }

                    });

                    builder.url(url).post(requestBody).headers(Headers.of(DrasalioRemoteClient.COMMON_HEADERS));
                    // The request is tagged with the same sender object that the progress callback
                    // passes to cancelCall.
                    builder.tag(sender);
                    call = okhttpClient.newCall(builder.build());

                    // The call is registered with the client here and removed in the finally
                    // block.
                    mScLilacPost.addCall(call);
                    Response rawRet = call.execute();

                    ApiResponse response = new ApiResponse();
                    // The reply body is parsed as JSON, and its "stat" field becomes the status.
                    response.body = JSON.parseObject(rawRet.body().string());
                    response.setStatus(response.body.getString("stat"));
                    Log.i(TAG, "ret="+response.body.toJSONString());
                    // On OK the commit id is appended to handle.cis. This moves the resume point
                    // used by the loop start and supplies partCommitIds for the commit. A false
                    // return from the listener stops with Cancel.
                    if (response.getStatus().equalsIgnoreCase("OK")) {
                        String commitid = response.body.getString("partCommitId");
                        handle.cis.add(commitid);
                        // Progress grows by the real part size, so a smaller last part adds only
                        // its own length.
                        transLen += part.partSize;
                        Log.i(TAG, "transLen="+transLen);
                        boolean value = listener.onTransData(transLen, totalSize);
                        sender.setCurrentPos(transLen);
                        if (!value) {
                            ret = DrasalioDef.DrasalioAPIResult.Cancel;
                            break;
                        }
                    } else {
                        // Any status other than OK stops the loop with Error. Commit ids gathered
                        // so far remain in handle.cis, so a later call resumes after them.
                        ret = DrasalioDef.DrasalioAPIResult.Error;
                        break;
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            ret = DrasalioDef.DrasalioAPIResult.NetTimeout;
            // A socket timeout leaves the method as a network-error exception rather than a
            // returned result.
            throw new DrasalioException(DrasalioException.NET_ERROR_CODE, "SocketTimeoutException", e);
        } catch (IOException e) {
            // an IOException from a call cancelled by the progress listener means the user cancelled
            if (call == null || !call.isCanceled()) {
                // Reached when no request had been made yet, e.g. the file could not be opened, or
                // when the failing call was not cancelled. It is rethrown as an IO error.
                Log.e(TAG, "meet ioexception when upload part", e);
                e.printStackTrace();
                ret = DrasalioDef.DrasalioAPIResult.Error;
                throw new DrasalioException(DrasalioException.IO_ERROR_CODE, "IOException", e);
            } else {
                // A cancelled call ends normally with Cancel instead of an exception.
                ret = DrasalioDef.DrasalioAPIResult.Cancel;
            }
        } finally {
            // The file is closed on every exit, and a failure to close is only logged.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Log.e(TAG, "meet ioexception when upload part", e);
                    e.printStackTrace();
                }
            }
            // This also runs when call is still null, e.g. after the early Error return for an
            // empty node list.
            mScLilacPost.removeCall(call);
        }
        Log.i(TAG, "result="+ret.name());
        return ret;

    }

}
