/*
 * An application class that adds nothing to BaseApplication's startup beyond calling it.
 */
package com.jalnedex.message;

import cn.alib.base.BaseApplication;

public class NApplication extends BaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
