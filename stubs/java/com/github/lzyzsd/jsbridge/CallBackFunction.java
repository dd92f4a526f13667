// Stand-in for JsBridge's CallBackFunction: not the vendor's code; sends a handler's answer back to the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
	void onCallBack(String data);
}
