// Stand-in for ShareSDK's PlatformDb: not the vendor's code; holds no account, since no one signs in.
package cn.sharesdk.framework;

public class PlatformDb {

	/** The signed-in user's id on the platform; null, as nobody is signed in. */
	public String getUserId() {
		return null;
	}
}
