package cn.drasalio.android.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user as the account service keeps it: id, nickname and quota (bytes).
 */
public class UserInfo implements Parcelable {
    private long mUserId;
    private String mUserName;
    private long mQuotaTotal;
    private long mQuotaUsed;

    public UserInfo() {
    }

    protected UserInfo(Parcel in) {
        mUserId = in.readLong();
        mUserName = in.readString();
        mQuotaTotal = in.readLong();
        mQuotaUsed = in.readLong();
    }

    public void update(long userId, String userName, long quotaTotal, long quotaUsed) {
        mUserId = userId;
        mUserName = userName;
        mQuotaTotal = quotaTotal;
        mQuotaUsed = quotaUsed;
    }

    public long getmUserId() {
        return mUserId;
    }

    public String getmUserName() {
        return mUserName;
    }

    public long getmQuotaTotal() {
        return mQuotaTotal;
    }

    public long getmQuotaUsed() {
        return mQuotaUsed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mUserId);
        dest.writeString(mUserName);
        dest.writeLong(mQuotaTotal);
        dest.writeLong(mQuotaUsed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
