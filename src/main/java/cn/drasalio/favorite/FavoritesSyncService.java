/*
 * Fetches the favorites list in the background and stores only their fids in AppConfig.Favorites
 * as a JSON array string. syncFavorites returns at once if the favorites feature is unsupported.
 * If the favorites URI is still empty, it first sets the API URIs from the activity's server. The
 * request then runs on an AsyncTask, and the result is saved on the main thread.
 */
package cn.drasalio.favorite;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.util.ScWebUtil;
import cn.drasalio.feature.Features;
import cn.drasalio.sdk.CloudhuaSDK;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.ApiResponse;
import com.drasalio.client.ApiUris;
import com.drasalio.client.DrasalioRemoteClient;

public class FavoritesSyncService {

    private static final String TAG = "FavoritesSyncService";

    /**
     * synchronized covers only starting the task; the request runs after the method returns, so
     * two syncs can still overlap.
     */
    public static synchronized void syncFavorites(final BasicActivity activity) {
        if (!CloudhuaSDK.checkIsSupportFeatures(Features.favorites.name())) {
            return;
        }
        if (TextUtils.isEmpty(ApiUris.URI_LIST_FROM_FAVORITES)) {
            ApiUris.changeUri(activity.getServerUrl());
        }

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", ScWebUtil.getToken());
                    // Only the first page, of up to 500 rows, is requested.
                    jsonObject.put("pageIndex", 1);
                    jsonObject.put("pageSize", 500);
                    ApiResponse resp = DrasalioRemoteClient.requestServer(url, jsonObject, null);
                    if (resp.getStatus().equalsIgnoreCase("OK")) {
                        JSONArray rows = resp.body.getJSONArray("rows");
                        JSONArray fids = new JSONArray();
                        for (int i = 0; i < rows.size(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            fids.add(row.getLong("fid"));
                        }
                        // For example, rows with fid 12 and 40 give "[12,40]". No rows give "[]",
                        // which is still stored.
                        return fids.toJSONString();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "meet exception when FavoritesSyncService", e);
                    e.printStackTrace();
                }

                // A non-OK status or any exception yields null, and onPostExecute then leaves the
                // stored favorites untouched.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                AppConfig.Favorites.setFavorites(result);
            }
        }.execute(ApiUris.URI_LIST_FROM_FAVORITES);
    }
}
