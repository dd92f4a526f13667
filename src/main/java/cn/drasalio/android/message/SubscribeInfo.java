/*
 * Holds one subscription entry: a user id, a nickname, a type string and an optional FileInfo,
 * built either from a JSON object or from a Parcel. The JSON constructor sets only the fields
 * whose keys are present, leaving the rest at zero or null. writeToParcel and the Parcel
 * constructor must keep the same field order (type, fileInfo, uid, nickName), and CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package cn.drasalio.android.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.drasalio.android.file.FileInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.FileInfoParser;

public class SubscribeInfo implements Parcelable {
    private static final String TAG = "SubscribeInfo";

    public long uid;
    public String nickName;
    public String type;
    public FileInfo fileInfo;

    public SubscribeInfo(Parcel in) {
        this.type = in.readString();
        this.fileInfo = in.readParcelable(FileInfo.class.getClassLoader());
        this.uid = in.readLong();
        this.nickName = in.readString();
    }

    public SubscribeInfo(JSONObject jsonInfo) {
        if (jsonInfo.containsKey("fileInfo")) {
            Log.i(TAG, jsonInfo.toJSONString());
            JSONObject jFileInfo = null;
            Object object = jsonInfo.get("fileInfo");
            // fileInfo may arrive as an array, of which only the first element is parsed, or as a
            // single object. An empty array or any other value leaves fileInfo null.
            if (object instanceof JSONArray && !((JSONArray) object).isEmpty()) {
                jFileInfo = jsonInfo.getJSONArray("fileInfo").getJSONObject(0);
            } else if (object instanceof JSONObject) {
                jFileInfo = jsonInfo.getJSONObject("fileInfo");
            }
            if (jFileInfo != null) {
                this.fileInfo = FileInfoParser.parseFileInfo(jFileInfo);
            }
        }
        if (jsonInfo.containsKey("userInfo")) {
            // getLongValue yields 0 when userInfo has no uid, so a missing uid reads as 0 rather
            // than failing.
            this.uid = jsonInfo.getJSONObject("userInfo").getLongValue("uid");
            this.nickName = jsonInfo.getJSONObject("userInfo").getString("nickName");
        }
        if (jsonInfo.containsKey("type")) {
            this.type = jsonInfo.getString("type");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        // writeParcelable records the FileInfo's class before its contents, which is why the
        // constructor reads it back with FileInfo's class loader.
        dest.writeParcelable(this.fileInfo, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeLong(this.uid);
        dest.writeString(this.nickName);
    }

    public static final Creator<SubscribeInfo> CREATOR = new Creator<SubscribeInfo>() {
        public SubscribeInfo createFromParcel(Parcel source) {
            return new SubscribeInfo(source);
        }

        public SubscribeInfo[] newArray(int size) {
            return new SubscribeInfo[size];
        }
    };
}
