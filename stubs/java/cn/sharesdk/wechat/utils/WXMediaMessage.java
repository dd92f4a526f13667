// Stand-in for ShareSDK's WXMediaMessage: not the vendor's code; a message WeChat hands to the app.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
	public String title;
	public String description;
	public Object mediaObject;
}
