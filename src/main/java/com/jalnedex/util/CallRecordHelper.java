package com.jalnedex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Record of the numbers taken into the private store (from system contacts, call logs and message
 * threads) with the name each was saved under. It is kept per user, in a preferences file named
 * after the account number ("chivalrous_num" in "preferences").
 */
public class CallRecordHelper {

	private static final String FILE_SUFFIX = "_call_record";

	private CallRecordHelper() {
	}

	private static SharedPreferences records(Context context) {
		String user = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
				.getString("chivalrous_num", "");
		return context.getSharedPreferences(user + FILE_SUFFIX, Context.MODE_PRIVATE);
	}

	/**
	 * Records a number imported with a system contact.
	 */
	public static void addRecord(Context context, String phoneNumber, String name) {
		saveNumber(context, phoneNumber, name);
	}

	/**
	 * Records a number and the name it goes by; a later record of the same number replaces it.
	 */
	public static void saveNumber(Context context, String phoneNumber, String name) {
		if (phoneNumber == null || phoneNumber.trim().length() == 0) {
			return;
		}
		records(context).edit().putString(phoneNumber.trim(), name == null ? "" : name).commit();
	}

	/**
	 * Gives a recorded number the name its private contact was saved under.
	 */
	public static void syncCallRecordName(Context context, String phoneNumber, String name) {
		if (phoneNumber == null) {
			return;
		}
		SharedPreferences records = records(context);
		if (records.contains(phoneNumber.trim())) {
			records.edit().putString(phoneNumber.trim(), name == null ? "" : name).commit();
		}
	}
}
