// Stand-in for JsBridge's BridgeWebView: not the vendor's code. A small working bridge: the page
// calls window.WebViewJavascriptBridge.callHandler(name, data, callback); the handler registered
// under that name runs on the main thread and its answer goes back to the page's callback.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

	static final String NATIVE_NAME = "JsBridgeNative";

	static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var cbs={},seq=0;window.WebViewJavascriptBridge={"
			+ "callHandler:function(n,d,cb){var id='';if(cb){id='cb_'+(++seq);cbs[id]=cb;}"
			+ nativeCall() + "},"
			+ "_answer:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
			+ "document.dispatchEvent(e);})();";

	private static String nativeCall() {
		return NATIVE_NAME + ".dispatch(n,typeof d==='string'?d:JSON.stringify(d===undefined?'':d),id);";
	}

	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new NativeSide(), NATIVE_NAME);
		setWebViewClient(new BridgeWebViewClient(this));
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		if (handler != null) {
			handlers.put(handlerName, handler);
		}
	}

	/** Puts the bridge object into the page; BridgeWebViewClient does it when a page has loaded. */
	void injectBridge() {
		loadUrl(BRIDGE_JS);
	}

	private void answer(final String callbackId, final String data) {
		if (callbackId == null || callbackId.length() == 0) {
			return;
		}
		String quoted = org.json.JSONObject.quote(data == null ? "" : data);
		loadUrl("javascript:window.WebViewJavascriptBridge._answer('" + callbackId + "'," + quoted + ");");
	}

	private class NativeSide {
		@JavascriptInterface
		public void dispatch(final String handlerName, final String data, final String callbackId) {
			post(new Runnable() {
				@Override
				public void run() {
					BridgeHandler handler = handlers.get(handlerName);
					if (handler == null) {
						return;
					}
					handler.handler(data, new CallBackFunction() {
						@Override
						public void onCallBack(String response) {
							answer(callbackId, response);
						}
					});
				}
			});
		}
	}
}
