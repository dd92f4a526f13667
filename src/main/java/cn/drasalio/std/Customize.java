/*
 * Stores a boot image for each server on disk and refreshes it from that server. updateBootImage
 * posts the session token to the customizations endpoint, and parseNetworkResponse turns any reply
 * whose stat is not "ok" into an error. onResponse takes the first mobile login picture and
 * downloads it when no local file exists or the local file's MD5 differs from the server's hash.
 * getBootImage later decodes that same file, or falls back to a drawable resource when it is
 * absent. Writing and reading both go through getBootImagePath, which is keyed on the "server_ip"
 * preference, so they only meet while that setting is unchanged.
 */
package cn.drasalio.std;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.codec.digest.DigestUtils;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.util.PathUtil;
import cn.drasalio.android.util.ResUtil;
import cn.drasalio.android.util.ScWebUtil;
import cn.drasalio.android.utils.Preferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.exception.DrasalioException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class Customize {

    private static final String TAG = "Customize";
    /**
     * Created on first use inside the synchronized getInstance, so every caller shares one
     * instance.
     */
    private static Customize mInstance;

    private Customize() {
    }

    /**
     * Runs asynchronously and saves the response body under the parent folder and file name of
     * getBootImagePath, the path getBootImage reads. Both callbacks only log, so callers get no
     * signal of success or failure.
     */
    private void download(String imgUrl) {
        File tmp = new File(getBootImagePath());
        OkHttpUtils.get().url(imgUrl).build().execute(new FileCallBack(tmp.getParent(), tmp.getName()) {
                                               @Override
                                               public void onError(Call call, Exception e, int id) {
                                                   Log.d(TAG, "onError() called with: call = [" + call + "], e = [" + e + "], id = [" + id + "]");
                                               }

                                               @Override
                                               public void onResponse(File response, int id) {
                                                   Log.d(TAG, "onResponse() called with: response = [" + response + "], id = [" + id + "]");
                                               }
                                           });
    }

    private String getBootImagePath() {
        SharedPreferences sp = Preferences.getCommon(BasicApplication.getInstance());
        String server = sp.getString("server_ip", "");
        String config = ".config" + File.separator + server.replaceAll(File.separator, ".");
        return PathUtil.getInstance().getRootPath(config) + File.separator + "boot_image";
    }

    public synchronized static Customize getInstance() {
        if (mInstance == null) {
            mInstance = new Customize();
        }

        return mInstance;
    }

    /**
     * Does no network work; it reads whatever the last download left at getBootImagePath, or loads
     * defaultBootImg when no file is there.
     */
    public Drawable getBootImage(int defaultBootImg) {
        File file = new File(getBootImagePath());
        Drawable bootImage;
        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            bootImage = new BitmapDrawable(BasicApplication.getInstance().getResources(), bm);
        } else {
            bootImage = ResUtil.getDrawable(BasicApplication.getInstance(), defaultBootImg);
        }

        return bootImage;
    }

    public void updateBootImage(String url) {
        url += "/company/api/getCustomizations";
        JSONObject body = new JSONObject();
        body.put("token", ScWebUtil.getToken());
        body.put("device", "mobile");
        // The request body is {"token": <session token>, "device": "mobile"}; the reply is handled
        // on a callback, and errors are only logged.
        OkHttpUtils.postString().url(url).content(body.toJSONString()).build().execute(new Callback<JSONObject>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onError() called with: call = [" + call + "], e = [" + e + "], id = [" + id + "]");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    // Any missing key or empty array raises an exception that the catch below
                    // swallows, so the stored image stays as it is.
                    response = response.getJSONObject("customizations");
                    JSONArray pictures = response.getJSONArray("pic_login_mobile");
                    // Only the first picture in the array is used; later entries are ignored.
                    String hash = pictures.getJSONObject(0).getString("hash");
                    String imgUrl = pictures.getJSONObject(0).getString("url");
                    Log.d(TAG, "url=" + imgUrl);
                    File img = new File(getBootImagePath());
                    // A download happens in two cases: there is no local file yet, or the local
                    // file's MD5 is not equal to the server hash.
                    if (!img.exists()) {
                        download(imgUrl);
                    } else {
                        FileInputStream stream = new FileInputStream(img);
                        // The file's MD5 as hex, compared with the server's "hash" string as-is.
                        String fileMd5 = DigestUtils.md5Hex(stream);
                        if (!fileMd5.equals(hash)) {
                            download(imgUrl); // hash is not equal.
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public JSONObject parseNetworkResponse(Response response, int id)
                    throws DrasalioException, IOException {
                // Any reply whose "stat" is not "ok" (case-insensitive) becomes a DrasalioException,
                // which goes to onError instead of onResponse.
                String body = new String(response.body().bytes(), "utf-8");
                JSONObject res = JSON.parseObject(body);
                Log.d(TAG, body);
                // Only replies that pass this check reach onResponse.
                if (!res.getString("stat").equalsIgnoreCase("ok")) {
                    throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, res);
                }

                return res;
            }
        });
    }

}
