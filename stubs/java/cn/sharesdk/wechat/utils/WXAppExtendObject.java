// Stand-in for ShareSDK's WXAppExtendObject: not the vendor's code; app data carried in a WeChat message.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
	public String extInfo;
	public String filePath;
}
