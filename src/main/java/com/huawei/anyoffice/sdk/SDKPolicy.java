/*
 * Exposes policy values held by the native layer through a lazily created singleton with a private
 * constructor. Each public method makes one native call. Most return its boolean unchanged, while
 * defaultEncoding and getDefaultZoom turn a native integer code into a charset name or a WebView
 * zoom density. Nothing is cached, so every call reflects the native value at that moment.
 */
package com.huawei.anyoffice.sdk;

public class SDKPolicy
{
	private static SDKPolicy instance;

	public static SDKPolicy getInstance()
	{
		if (instance == null) {
			instance = new SDKPolicy();
		}
		return instance;
	}

	private SDKPolicy() {}

	private native boolean nativeBlockPopupWindow();

	private native boolean nativeClearCookie();

	private native boolean nativeClearPassWord();

	private native boolean nativeEnableDataIsolation();

	private native boolean nativeEnableLocation();

	private native int nativeGetDefaultEncoding();

	private native int nativeGetDefaultZoom();

	private native boolean nativeGetWebappEnable();

	private native boolean nativeReduceFlow();

	private native boolean nativeShouldDisableScreenShot();

	private native boolean nativeTrackerEnable();

	private native boolean nativeUsel4vpn();

	public boolean blockPopupWindow()
	{
		return nativeBlockPopupWindow();
	}

	public boolean clearCookie()
	{
		return nativeClearCookie();
	}

	public boolean clearPassWord()
	{
		return nativeClearPassWord();
	}

	public String defaultEncoding()
	{
		switch (nativeGetDefaultEncoding())
		{

			// default shares the branch of case 0, so any code outside 0 to 6, such as 9, returns
			// "UTF-8".
			default:
			case 0:
				return "UTF-8";

			case 1:
				return "Latin-1";

			case 2:
				return "GBK";

			case 3:
				return "Big5";

			case 4:
				return "ISO-2022-JP";

			case 5:
				return "SHIFT_JIS";

			case 6:
				return "EUC-JP";
		}
	}

	public boolean enableDataIsolation()
	{
		return nativeEnableDataIsolation();
	}

	public boolean enableLocation()
	{
		return nativeEnableLocation();
	}

	public android.webkit.WebSettings.ZoomDensity getDefaultZoom()
	{
		switch (nativeGetDefaultZoom())
		{

			// Codes other than 1 and 2 fall to MEDIUM, the same as 0.
			default:
			case 0:
				return android.webkit.WebSettings.ZoomDensity.MEDIUM;

			case 1:
				return android.webkit.WebSettings.ZoomDensity.FAR;

			case 2:
				return android.webkit.WebSettings.ZoomDensity.CLOSE;
		}
	}

	public boolean reduceFlow()
	{
		return nativeReduceFlow();
	}

	public boolean shouldDisableScreenShot()
	{
		return nativeShouldDisableScreenShot();
	}

	public boolean trackerEnable()
	{
		return nativeTrackerEnable();
	}

	/**
	 * Returns the nativeUsel4vpn result unchanged under a different public name.
	 */
	public boolean useSecureTransfer()
	{
		return nativeUsel4vpn();
	}

	public boolean webappEnable()
	{
		return nativeGetWebappEnable();
	}
}
