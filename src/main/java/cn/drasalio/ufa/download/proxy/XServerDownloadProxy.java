/*
 * Asks the server for a proxied download URL for a file piece, either by file id or by path, then
 * streams that URL's body into a local file after the bytes the file already holds.
 * requestDownload and requestDownloadByPath send the same parameters apart from the file key. Both
 * return a ProxyDownloadInfo whose downloadUrl is set only on an OK status, and downloadData reads
 * that downloadUrl. After each written chunk the listener gets the progress, and a false return
 * stops the transfer with a Cancel result.
 */
package cn.drasalio.ufa.download.proxy;

import cn.drasalio.android.log.Log;

import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.ApiResponse;
import com.drasalio.client.ApiUris;
import com.drasalio.client.DrasalioRemoteClient;
import com.drasalio.trans.DrasalioDef;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class XServerDownloadProxy {
    private static final String TAG = "XServerDownloadProxy";

    /**
     * pos is the total reported to the listener, and 0 means the response's Content-Length is used
     * instead; the result is OK, Cancel, NetTimeout or Exception.
     */
    public static DrasalioDef.DrasalioAPIResult  downloadData(ProxyDownloadInfo pi, long pos, File file, DrasalioDef.TransDataListener dataListener)
    {
        DrasalioDef.DrasalioAPIResult result = DrasalioDef.DrasalioAPIResult.OK;
        URL url;
        RandomAccessFile randomAccessFile = null;
        InputStream inputStream = null;
        try {
            // Writing begins at the file's current length, so bytes already on disk are kept and
            // new data follows them.
            long curPos = file.length();
            byte[] buf = new byte[4096];
            url = new URL(pi.downloadUrl);

            randomAccessFile = new RandomAccessFile(file, "rw");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // For HTTPS, the connection takes its socket factory and hostname verifier from the
            // shared OkHttp client, so it uses that client's TLS settings.
            if( conn instanceof HttpsURLConnection) {
                final OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
                ((HttpsURLConnection) conn).setSSLSocketFactory(client.sslSocketFactory());
                ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return client.hostnameVerifier().verify(hostname, session);
                    }
                });
            }
            // getContentLength returns -1 when the server sends no length, and that -1 becomes the
            // listener's total if pos was 0.
            long partSize = conn.getContentLength();
            inputStream = conn.getInputStream();
            if(pos == 0)
            {
                pos = partSize;
            }
            // Both lines use the partSize label: the first logs the total used for progress, the
            // second the Content-Length.
            Log.i(TAG, "partSize="+pos);
            Log.i(TAG, "partSize="+partSize);
            randomAccessFile.seek(curPos);
            int read;
            // The loop ends at end of stream. With curPos starting at 1000 and a full 4096-byte
            // chunk, the listener receives 5096 and pos, because progress also counts the bytes
            // that were on disk before this call.
            while ((read = inputStream.read(buf,0,buf.length)) > 0) {
                randomAccessFile.write(buf, 0, read);
                curPos += read;
                randomAccessFile.seek(curPos);
                if(!dataListener.onTransData(curPos, pos))
                {
                    result = DrasalioDef.DrasalioAPIResult.Cancel;
                    break;
                }
            }
            inputStream.close();
            randomAccessFile.close();
        } catch (SocketTimeoutException e) {
            result = DrasalioDef.DrasalioAPIResult.NetTimeout;

            e.printStackTrace();
        } catch (IOException e) {
            result = DrasalioDef.DrasalioAPIResult.Exception;
            e.printStackTrace();
        }
        finally {
            // These closes run on exits through an exception, where the closes at the end of the
            // try were skipped.
            try {
                if(inputStream != null)
                    inputStream.close();
                if(randomAccessFile != null)
                    randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * token, fid, gid (from partnumber), proxy=true, pos and len are posted. The response is
     * always stored in result, and downloadUrl stays null unless the status is OK.
     */
    public static ProxyDownloadInfo requestDownload(String token, long filegid, long partnumber, long pos, long len)
    {
        ProxyDownloadInfo downloadInfo = new ProxyDownloadInfo();
        JSONObject params = new JSONObject();
        params.put("token", token);
        params.put("fid", filegid);
        params.put("gid", partnumber);
        params.put("proxy", true);
        params.put("pos", pos);
        params.put("len", len);


        Log.i(TAG, "params="+params.toJSONString());
        ApiResponse ret = DrasalioRemoteClient.requestServer(ApiUris.URI_FILE_REQUEST_DOWNLOAD, params, null);
        Log.i(TAG, "ret="+ret.body.toJSONString());

        downloadInfo.result = ret;
        if (ret.getStatus().equals("OK")) {
            JSONObject tmp = ret.body;
            downloadInfo.downloadUrl = tmp.getString("downloadUrl");
        }
        return downloadInfo;
    }

    /**
     * Works like requestDownload but names the file by path and sends piecenum as gid to the
     * by-path endpoint.
     */
    public static ProxyDownloadInfo requestDownloadByPath(String token, String file, long piecenum, long pos, long len)
    {
        ProxyDownloadInfo result = new ProxyDownloadInfo();
        JSONObject params = new JSONObject();
        params.put("token", token);
        params.put("path", file);
        params.put("gid", piecenum);
        params.put("proxy", true);
        params.put("pos", pos);
        params.put("len", len);


        Log.i(TAG, "params="+params.toJSONString());
        ApiResponse ret = DrasalioRemoteClient.requestServer(ApiUris.URI_FILE_REQUEST_DOWNLOAD_BY_PATH, params, null);
        Log.i(TAG, "ret="+ret.body.toJSONString());

        result.result = ret;
        if (ret.getStatus().equals("OK")) {
            JSONObject tmp = ret.body;
            result.downloadUrl = tmp.getString("downloadUrl");
        }
        return result;
    }


}
