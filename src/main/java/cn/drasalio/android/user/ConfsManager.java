/*
 * Asks the server for one setting, the enableWaterMark key of the fs module, using the caller's
 * token, and records the answer in a static flag. The flag starts false and init can only set it
 * to true. Any exception, such as a server that lacks this endpoint, is logged and leaves the flag
 * unchanged.
 */
package cn.drasalio.android.user;

import cn.drasalio.android.log.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.ApiResponse;
import com.drasalio.client.ApiUris;
import com.drasalio.client.DrasalioRemoteClient;

public class ConfsManager {
    public static final ConfsManager defaultManager = new ConfsManager();
    public static Boolean EnabledWaterMark = false; //是否启用水印
    private final  String TAG = "ConfsManager";
    public void init(String token){
        try {
            Log.i(TAG, ApiUris.URI_GETCONF);
            JSONObject data = new JSONObject();

            JSONArray confs = new JSONArray();
            JSONObject conf = new JSONObject();
            conf.put("module","fs");
            conf.put("key","enableWaterMark");
            confs.add(conf);

            data.put("token", token);
            data.put("confs",confs);
            ApiResponse resp = DrasalioRemoteClient.requestServer(ApiUris.URI_GETCONF,data,null);
            // Only an OK status is read. Any other status leaves the flag at its previous value.
            if(resp.getStatus().equalsIgnoreCase("OK")){
                JSONObject body = resp.body;
                JSONArray array = body.getJSONArray("rows");
                for(int i = 0;i<array.size();i++){
                    JSONObject obj = array.getJSONObject(i);
                    // The first row with a matching key ends the method. A value other than the
                    // exact string true leaves the flag as it was.
                    if(obj.getString("key").equals("enableWaterMark")){
                        if(obj.getString("value").equals("true")){
                            EnabledWaterMark = true;
                            Log.i("water", "water");
                        }
                        return;
                    }
                }
            }

        }catch (Exception e){
            Log.e(TAG,"meet exception when get conf, may be is old version server",e);
            e.printStackTrace();
        }

    }
}
