/*
 * Reads and writes string values in private shared-preferences files, with each call naming both
 * the file and the key.
 */
package com.jalnedex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {

	private Context context;

	public SharedPrefsHelper(Context context) {
		this.context = context;
	}

	public String getString(String fileName, String name) {
		String value = "";
		try {
			// A missing key or any failure yields "", so an absent value and an empty one look
			// alike.
			value = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(name, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void putString(String fileName, String name, String value) {
		SharedPreferences settings = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(name, value);
		edit.commit();
	}

}
