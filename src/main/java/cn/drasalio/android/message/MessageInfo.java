package cn.drasalio.android.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

/**
 * One message of the message centre (/msgctr/api): its id and the message as the server sent it.
 */
public class MessageInfo implements Parcelable {
    public long msgid;
    /** The whole message as JSON text. */
    public String json;

    public MessageInfo(JSONObject obj) {
        msgid = obj.getLongValue("msgid");
        json = obj.toJSONString();
    }

    protected MessageInfo(Parcel in) {
        msgid = in.readLong();
        json = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(msgid);
        dest.writeString(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel in) {
            return new MessageInfo(in);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }
    };
}
