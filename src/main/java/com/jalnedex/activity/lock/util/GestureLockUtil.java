package com.jalnedex.activity.lock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The gesture lock of the signed-in account: the pattern (indexes 0-8 of the nine dots) and
 * whether the lock is on, kept in the account's preferences file.
 */
public class GestureLockUtil {

	private static final String KEY_PATTERN = "gesture_pattern";
	private static final String KEY_ENABLED = "gesture_lock";

	private static SharedPreferences accountPrefs(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return context.getSharedPreferences(preferences.getString("chivalrous_num", ""), Context.MODE_PRIVATE);
	}

	/** The saved pattern; empty when none is saved. */
	public static int[] getPattern(Context context) {
		String saved = accountPrefs(context).getString(KEY_PATTERN, "");
		if (TextUtils.isEmpty(saved)) {
			return new int[0];
		}
		String[] parts = saved.split(",");
		int[] pattern = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pattern[i] = Integer.parseInt(parts[i]);
		}
		return pattern;
	}

	public static void savePattern(Context context, int[] pattern) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(pattern[i]);
		}
		accountPrefs(context).edit().putString(KEY_PATTERN, sb.toString()).commit();
	}

	public static void clearPattern(Context context) {
		accountPrefs(context).edit().remove(KEY_PATTERN).commit();
	}

	public static boolean hasGesturePassword(Context context) {
		return getPattern(context).length > 0;
	}

	public static void setLockEnabled(Context context, boolean enabled) {
		accountPrefs(context).edit().putBoolean(KEY_ENABLED, enabled).commit();
	}

	public static boolean isLockEnabled(Context context) {
		return accountPrefs(context).getBoolean(KEY_ENABLED, false);
	}
}
