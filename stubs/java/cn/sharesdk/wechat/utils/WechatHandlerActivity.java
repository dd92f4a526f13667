// Stand-in for ShareSDK's WechatHandlerActivity: not the vendor's code. WeChat is not reachable
// here, so no message ever arrives; the screen closes at once.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	/** WeChat asks the app to open with this message. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** WeChat shows a message that came from this app. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
