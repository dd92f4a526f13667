/*
 * Share authentication options that travel between processes as a Parcelable and are turned into a
 * parameter map or JSON for share requests. Every numeric field starts at -1, and toMap copies
 * only fields set past that default. The parcel layout is written and read in one fixed field
 * order.
 */
package cn.drasalio.android.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享时的认证方式
 */
public class ShareAuth implements Parcelable {
    public int type = -1;//分享类别
    public int view_limit = -1;//预览限制
    public int save_limit = -1;//保存限制
    public int dl_limit = -1;//下载限制
    public int previewOnly = -1;//仅预览
    public long expires = -1;//过期时间
    public String password = "";//基础密码

    public ShareAuth() {

    }

    public ShareAuth(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in the order writeToParcel writes them: type, password, expires, dl_limit,
     * view_limit, save_limit, previewOnly. Changing one order without the other corrupts every
     * field after the change.
     */
    private void readFromParcel(Parcel in) {
        type = in.readInt();
        password = in.readString();
        expires = in.readLong();
        dl_limit = in.readInt();
        view_limit = in.readInt();
        save_limit = in.readInt();
        previewOnly = in.readInt();
    }

    public String dump() {
        // For example, type 1 with password "abc" and all other fields unset gives a JSON object
        // with only those two keys.
        return JSONObject.toJSONString(toMap());
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // type is kept from 0 upward, so 0 is sent. expires, the limits and previewOnly are kept
        // only above 0, so 0 is dropped just as -1 is.
        if (type >= 0)
            params.put("type", type);
        if (expires > 0)
            params.put("expires", expires);
        if (dl_limit > 0)
            params.put("dl_limit", dl_limit);
        if (view_limit > 0)
            params.put("view_limit", view_limit);
        if (save_limit > 0)
            params.put("save_limit", save_limit);
        if (previewOnly > 0)
            params.put("previewOnly", previewOnly);
        // A null or empty password is left out.
        if (password != null && !"".equals(password))
            params.put("password", password);
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(password);
        dest.writeLong(expires);
        dest.writeInt(dl_limit);
        dest.writeInt(view_limit);
        dest.writeInt(save_limit);
        dest.writeInt(previewOnly);
    }

    /**
     * IShareService.Stub uses this creator to rebuild a ShareAuth after reading a non-zero
     * presence flag.
     */
    public static final Creator<ShareAuth> CREATOR = new Creator<ShareAuth>() {
        @Override
        public ShareAuth createFromParcel(Parcel in) {
            return new ShareAuth(in);
        }

        @Override
        public ShareAuth[] newArray(int size) {
            return new ShareAuth[size];
        }
    };
}
