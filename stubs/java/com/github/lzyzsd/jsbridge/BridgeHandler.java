// Stand-in for JsBridge's BridgeHandler: not the vendor's code; a Java handler the page can call by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
	void handler(String data, CallBackFunction function);
}
