/*
 * Uploads a data stream to the server in fixed blocks, following a resume plan from a
 * RequestUploadInfo. upload walks the blocks in index order. Blocks the plan marks as present are
 * skipped in the stream. Other blocks are read in CHUNKSIZE pieces into one reused buffer, and
 * each piece is POSTed with its absolute byte position in the query. Each block adds a commit meta
 * to the shared result, and each sent or skipped span is reported to the progress object, whose
 * false answer cancels the upload; init must run before upload, and terminal drops all state
 * afterwards.
 */
package cn.drasalio.reifs.impl;

import cn.drasalio.android.log.Log;
import cn.drasalio.reifs.DrasalioUpload;

import com.drasalio.client.DrasalioRemoteClient;
import com.drasalio.client.exception.DrasalioException;
import com.drasalio.trans.DrasalioDef;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientUpload implements DrasalioUpload{
    private static final String TAG = "HttpClientUpload";

    /**
     * Bytes per POST; a block is sent as as many chunk requests as it takes to cover BLOCK_SIZE.
     */
    private int CHUNKSIZE = DrasalioDef.CHUNK_SIZE; /*分块上传块大小*/

    private DrasalioUpload.RequestUploadInfo   m_requestInfo = null;
    private _UploadProgress                 m_progress = null;
    private _UploadResult                   m_uploadResult = null;

    /**
     * Shared by every chunk read; only the first bytes up to the count _readChunkData returned
     * belong to the current chunk.
     */
    private byte[] m_chunkDataBuffer = null;
    public HttpClientUpload() {
        m_chunkDataBuffer = new byte[CHUNKSIZE];
        m_progress = new _UploadProgress();
        m_uploadResult = new _UploadResult();
    }

    /**
     * Joins upload URI, query param and absolute offset. pos is widened to long before the
     * multiply so large block indexes do not overflow int; for example blockIndex 3 and
     * blockOffset 1024 give pos = 3 * BLOCK_SIZE + 1024. The param from RequestUploadParse starts
     * with '?', so pos follows with '&'.
     */
    private String _genUploadChunkURI(int blockOffset, int blockIndex){
        StringBuilder uriBuilder = new StringBuilder(String.valueOf(m_requestInfo.getUploadUri()));
        String param = m_requestInfo.getUploadParam();
        long pos = (long) blockIndex * DrasalioDef.BLOCK_SIZE + blockOffset;
        uriBuilder.append(param).append("&pos=").append(pos);
        return uriBuilder.toString();
    }

    /**
     * 解析返回的json
     * @param response 返回json
     * @param _parseResult json解析结果
     * @return result, 表示网络请求状态
     */
    private DrasalioDef.DrasalioAPIResult _parseResponse(Response response
            , _UploadChunkInfo _parseResult) throws DrasalioException {
        // Reads the whole reply body into one string; line breaks are dropped, which the JSON
        // parser does not need.
        DrasalioDef.DrasalioAPIResult result = DrasalioDef.DrasalioAPIResult.OK;
        StringBuffer sb = new StringBuffer();
        String responseData = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(response.body().byteStream()));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            throw new DrasalioException(DrasalioException.IO_ERROR_CODE,
                    "read stream ioexception", e);
        }finally {
            // A failure while closing is only logged, so it cannot hide a body that was already
            // read.
            if(in!=null){
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "", e);
                }
            }
        }

        responseData = sb.toString();
        _UploadChunkInfo info = _parseResult;
        // parseInfo throws on any stat but ok, so a returned result is OK and the chunk info now
        // holds the server's rounded-up block count as its commit meta.
        result = info.parseInfo(responseData);


        return result;
    }

    /**
     * Fills the buffer up to CHUNKSIZE bytes, looping because one read may return fewer; a count
     * below CHUNKSIZE means the stream ended, and 0 means nothing was left.
     */
    private int _readChunkData(InputStream stream, byte[] chunkDataBuffer) throws IOException {
        int readBytes=0, totalReadBytes = 0;
        while(totalReadBytes < CHUNKSIZE){
            readBytes = stream.read(chunkDataBuffer, totalReadBytes, CHUNKSIZE - totalReadBytes);
            if(readBytes < 0){ break; }
            totalReadBytes += readBytes;
        }

        return totalReadBytes;
    }

    /**
     * Block order must match stream order: present blocks are consumed from the stream so the next
     * block starts at its own offset, and the rest are sent. The first non-OK result stops the
     * loop and is returned.
     */
    private DrasalioDef.DrasalioAPIResult _upload(InputStream dataStream)
            throws DrasalioException {
        DrasalioDef.DrasalioAPIResult result = DrasalioDef.DrasalioAPIResult.OK;
        int blockCount = this.m_requestInfo.getBlockCount();
        for(int blockIndex=0; blockIndex < blockCount; blockIndex++){
            if(this.m_requestInfo.getBlockIsExsit(blockIndex)){
                try {
                    // Skips until a full block is passed or the stream ends. An IOException
                    // ends the upload with Error.
                    long skipped = 0;
                    while (skipped < DrasalioDef.BLOCK_SIZE) {
                        long n = dataStream.skip(DrasalioDef.BLOCK_SIZE - skipped);
                        if (n <= 0) {
                            // skip may return 0 before the end, so one byte is read to tell a
                            // stall from end of stream.
                            if (dataStream.read() < 0) { break; }
                            n = 1;
                        }
                        skipped += n;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                    result = DrasalioDef.DrasalioAPIResult.Error;
                    break;
                }
                // The server already holds this block, so its meta comes from the plan rather than
                // from a reply.
                m_uploadResult.addCommitMeta(m_requestInfo.getBlockMeta(blockIndex));
                // The full BLOCK_SIZE is counted even when the skip stopped early at end of
                // stream.
                if(!m_progress.TransBytes(DrasalioDef.BLOCK_SIZE)){
                    result = DrasalioDef.DrasalioAPIResult.Cancel;
                    break;
                }
                continue;
            }
            // A fresh chunk info per block; after the block, its commit meta is the one from the
            // last chunk reply.
            _UploadChunkInfo chunkResponse = new _UploadChunkInfo();
            result = this._uploadBlock(dataStream, blockIndex, chunkResponse);
            if( DrasalioDef.DrasalioAPIResult.OK != result){
                break;
            }
            m_uploadResult.addCommitMeta(chunkResponse.getCommitMeta());
        }
        return result;
    }

    /**
     * Sends one block chunk by chunk until BLOCK_SIZE bytes are covered or the stream ends. An
     * IOException while reading yields Error, and a stream already at its end returns OK without
     * any request.
     */
    private DrasalioDef.DrasalioAPIResult _uploadBlock(InputStream f, int blockIndex
            , _UploadChunkInfo chunkInfo) throws DrasalioException {
        int blockOffset = 0;
        DrasalioDef.DrasalioAPIResult result = DrasalioDef.DrasalioAPIResult.OK;

        do{
            int chunkSize;
            try {
                chunkSize = this._readChunkData(f, m_chunkDataBuffer);
            } catch (IOException e) {
                result = DrasalioDef.DrasalioAPIResult.Error;
                chunkSize = 0;
            }

            if(chunkSize == 0){
                break;
            }

            result = this._uploadChunk(blockIndex, blockOffset, chunkSize, chunkInfo);
            if( DrasalioDef.DrasalioAPIResult.OK != result){
                break;
            }
            // Advances within the block, so the next chunk's pos follows the previous chunk's last
            // byte.
            blockOffset += chunkSize;
        }while (blockOffset < DrasalioDef.BLOCK_SIZE);

        return result;
    }

    private DrasalioDef.DrasalioAPIResult _uploadChunk(int blockIndex, int blockOffset, int chunkSize
            , _UploadChunkInfo _info) throws
            DrasalioException {
        DrasalioDef.DrasalioAPIResult result = DrasalioDef.DrasalioAPIResult.OK;
        Response response = null;

        String url = this._genUploadChunkURI(blockOffset, blockIndex);

        int retryCnt = 1;
        boolean isTimeOut = true;
        // Repeats only while result is NetTimeout and the attempt count stays within
        // HTTP_RETRY_TIMES_MAX.
        while(isTimeOut && (DrasalioDef.HTTP_RETRY_TIMES_MAX >= retryCnt)){
            result = DrasalioDef.DrasalioAPIResult.OK;
            Request.Builder builder = new Request.Builder();
            // Trimmed to chunkSize so a short last chunk does not carry leftover bytes from an
            // earlier chunk.
            byte[] chunkData = Arrays.copyOf(m_chunkDataBuffer, chunkSize);
            Request request = builder.url(url)
                    .post(RequestBody.create(DrasalioRemoteClient.STREAM_MEDIA_TYPE, chunkData))
                    .headers(Headers.of(DrasalioRemoteClient.COMMON_HEADERS))
                    .build();
            try {
                response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
                result = DrasalioDef.DrasalioAPIResult.OK;
            } catch (Exception e) {
                // Any failure from execute is thrown with the URL attached instead of being
                // returned as a result.
                throw new DrasalioException(DrasalioException.IO_ERROR_CODE
                        , "request url" + request.url()
                        + " to upload block ioexception ! ", e);
            }
            if(DrasalioDef.DrasalioAPIResult.NetTimeout.equals(result)){
                isTimeOut = true;
                retryCnt++;
            }else{
                isTimeOut = false;
            }
        }

        if(DrasalioDef.DrasalioAPIResult.NetTimeout.equals(result)){
            return result;
        }

        result = _parseResponse(response, _info);
        if(DrasalioDef.DrasalioAPIResult.OK == result) {
            // Progress counts the chunk only after the server accepted it; a false answer turns
            // the result into Cancel.
            if(!m_progress.TransBytes(chunkSize)){
                result = DrasalioDef.DrasalioAPIResult.Cancel;
            }
        }
        return result;
    }

    @Override
    public boolean init(RequestUploadInfo requestInfo, DrasalioDef.TransDataListener listener) {
        // Null is rejected without touching state; otherwise progress and the result's file meta
        // are bound to this plan.
        if(null == requestInfo){
            return false;
        }
        m_requestInfo   = requestInfo;
        m_progress.init(requestInfo, listener);
        m_uploadResult.setFileMeta(m_requestInfo.getFileMeta());
        return true;
    }

    @Override
    public void terminal() {
        // Drops every reference, so this call comes last and the instance serves no further
        // upload.
        m_requestInfo = null;
        m_uploadResult = null;
        m_progress = null;
        m_chunkDataBuffer = null;
    }

    @Override
    public DrasalioDef.DrasalioAPIResult upload(InputStream dataStream) throws DrasalioException {
        return  this._upload(dataStream);
    }

    @Override
    public DrasalioDef.DrasalioAPIResult upload(byte[] data) throws DrasalioException {
        // Wraps the array so both entry points share the same stream path.
        return this._upload(new ByteArrayInputStream(data));
    }

}
