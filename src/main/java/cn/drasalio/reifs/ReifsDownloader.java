/*
 * Downloads a byte range of a remote file into a local file. Builder fills the fields, and execute
 * posts a JSON request with the token, gid, fid, pos and len to the file-read URI. saveFile then
 * streams the response body to disk and reports progress to a listener, which can stop the
 * transfer. A non-200 response gives Error, a listener stop gives Cancel, and I/O failures become
 * a DrasalioException with IO_ERROR_CODE.
 */
package cn.drasalio.reifs;

import cn.drasalio.android.log.Log;

import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.ApiUris;
import com.drasalio.client.DrasalioRemoteClient;
import com.drasalio.client.exception.DrasalioException;
import com.drasalio.trans.DrasalioDef;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class ReifsDownloader {
  private static final String TAG = "ReifsDownloader";
  /**
   * 块返回数据监听接口
   */
  private DrasalioDef.TransDataListener listener;

  /**
   * 读取缓冲区大小
   */
  private static final int BUFSIZE = 2 * 1024;

  private long gid;

  private long parent;

  private long fid;

  /**
   * pos and len are sent as the offset and length of the range the server should return.
   */
  private long pos;

  private long len;

  private String token;

  /**
   * When true, bytes are appended to an existing file instead of replacing it, so a download can
   * continue from pos.
   */
  private boolean append;

  private File file;

  /**
   * The call is kept as a field so the read loop can cancel it when the listener asks to stop.
   */
  private RequestCall call;


  /**
   * @param token 访问令牌
   */
  private ReifsDownloader(String token) {
    this.token = token;
  }

  /**
   * 执行文件下载
   *
   * @return 执行结果
   * @throws DrasalioException
   */
  private DrasalioDef.DrasalioAPIResult execute() throws DrasalioException {

    String url = ApiUris.URI_FILE_READ;
    JSONObject object=new JSONObject();
    object.put("token",this.token);
    object.put("gid",this.gid);
    object.put("fid", this.fid);
    object.put("pos", this.pos);
    object.put("len",this.len);

    call = DrasalioRemoteClient.postCall(url, object, null);

    Response response;
    try {
      // A network failure is wrapped in a DrasalioException, and nothing is written to the file.
      response = call.execute();
    } catch (IOException e) {
      e.printStackTrace();
      throw new DrasalioException(DrasalioException.IO_ERROR_CODE,
          "meet IOException when DrasalioDef.DrasalioAPIResult execute() ", e);
    }

    return saveFile(response);
  }

  private DrasalioDef.DrasalioAPIResult saveFile(Response response) throws DrasalioException {
    DrasalioDef.DrasalioAPIResult result = DrasalioDef.DrasalioAPIResult.OK;
    // On a non-200 status, the file is never opened and Error is returned.
    if (response.code() != 200) {
      Log.d(TAG,"response: "+response.toString());
      return DrasalioDef.DrasalioAPIResult.Error;
    }

    InputStream is = null;
    byte[] buf = new byte[BUFSIZE];

    long cur_size = 0;
    // compute entire file length

    long total = -1;

    // begin to download
    FileOutputStream fos = null;
    try {
      is = response.body().byteStream();
      // The listener receives this length as is; it is -1 when the server sends no length.
      total = response.body().contentLength();

      // Missing parent directories are created so opening the output stream does not fail on a new
      // path.
      File parentDir = new File(file.getParent());
      if (!parentDir.exists())
        parentDir.mkdirs();
      fos = new FileOutputStream(file, append);

      int size = 0;

      /* 执行下载 */
      while ((size = is.read(buf)) != -1) {
        cur_size += size;
        fos.write(buf, 0, size);
        // 调用监听接口通知下载进度
        boolean run = listener.onTransData(cur_size, total);
        Log.d(TAG,"saveFile: "+cur_size+" | "+total);
        if (!run) {
          result = DrasalioDef.DrasalioAPIResult.Cancel;
          if (call != null) {
            call.cancel();
          }
          break;
        }
      }
      fos.flush();
    } catch (IOException e) {
      e.printStackTrace();
      throw new DrasalioException(DrasalioException.IO_ERROR_CODE,
          "meet IOException when saveFile ", e);
    } finally {
      // Close errors are only logged, so they never replace the result or an exception already
      // thrown.
      try {
        response.body().close();
        if (is != null) {
          is.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  public static class Builder {

    private ReifsDownloader downloader;

    /**
     * The value passed here becomes the access token sent with the read request.
     */
    public Builder(String cookie) {
      downloader = new ReifsDownloader(cookie);
    }


    /**
     * The file and listener must be set first, because saveFile writes to the file and calls the
     * listener for each chunk.
     */
    public DrasalioDef.DrasalioAPIResult execute() throws DrasalioException {
      return downloader.execute();
    }

    public Builder setAppend(boolean append) {
      downloader.append = append;
      return this;
    }

    public Builder setFid(long fid) {
      downloader.fid = fid;
      return this;
    }

    public Builder setFile(File file) {
      downloader.file = file;
      return this;
    }

    public Builder setGid(long gid) {
      downloader.gid = gid;
      return this;
    }

    public Builder setLen(long len) {
      downloader.len = len;
      return this;
    }

    public Builder setListener(DrasalioDef.TransDataListener listener) {
      downloader.listener = listener;
      return this;
    }

    public Builder setParent(long parent) {
      downloader.parent = parent;
      return this;
    }

    public Builder setPos(long pos) {
      downloader.pos = pos;
      return this;
    }

 }
}
