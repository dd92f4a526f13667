/*
 * Exposes one public call that goes straight to a native method.
 */
package com.huawei.anyoffice.sdk;

public class SDKEventHandler
{
	private native void nativeEnterForeground();

	public void applicationDidBecomeActive()
	{
		nativeEnterForeground();
	}
}
