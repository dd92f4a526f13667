// Stand-in for MobSDK (base of ShareSDK): not the vendor's code; init only keeps the context.
package com.mob;

import android.content.Context;

public class MobSDK {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
