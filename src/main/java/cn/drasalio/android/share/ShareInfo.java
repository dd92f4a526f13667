/*
 * Carries one share's ids, name, link, password and ShareAuth between Android components as a
 * Parcelable. writeToParcel and readFromParcel must keep the same field order, and CREATOR
 * rebuilds each instance through the Parcel constructor.
 */
package cn.drasalio.android.share;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfo implements Parcelable {

	public long mGid;
	public long mFid;
	
	public String mShareName;
	public String mShareId;
	public String mShareUrl;
	public String mSharePass;
	public ShareAuth mShareAuth;
	
	public ShareInfo() {
		mShareAuth = new ShareAuth();
	}
	
	/**
	 * This is the framework's entry point for unparceling. Its instances come from the Parcel
	 * constructor, so mShareAuth is whatever was parceled, not the default set by the no-arg
	 * constructor.
	 */
	public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {

		@Override
		public ShareInfo createFromParcel(Parcel source) {
			return new ShareInfo(source);
		}

		@Override
		public ShareInfo[] newArray(int size) {
			return new ShareInfo[size];
		}
	};
	
	public ShareInfo(Parcel src) {
		readFromParcel(src);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mGid);
		dest.writeLong(mFid);
		dest.writeString(mShareId);
		dest.writeString(mShareUrl);
		dest.writeString(mSharePass);
		// The name is written after the password, and readFromParcel reads it in that same slot;
		// moving either side shifts every later value.
		dest.writeString(mShareName);
		dest.writeParcelable(mShareAuth, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
	
    private void readFromParcel(Parcel src) {
    	mGid = src.readLong();
    	mFid = src.readLong();
    	mShareId = src.readString();
    	mShareUrl = src.readString();
    	mSharePass = src.readString();
    	mShareName = src.readString();
    	mShareAuth = src.readParcelable(ShareAuth.class.getClassLoader());
    }
}
