// Stand-in for ShareSDK's Wechat platform: not the vendor's code; only its name.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
