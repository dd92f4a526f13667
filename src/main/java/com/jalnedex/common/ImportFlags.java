package com.jalnedex.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State shared by the screens that import system contacts, call logs and messages into the
 * private store (message.ui.LoadSystem*Activity, CallLogListActivity).
 */
public class ImportFlags {

	/** Set when the user sends a running import to the background with the dialog's create button. */
	public static boolean createClicked = false;

	private ImportFlags() {
	}

	/**
	 * Id of the signed-in user that imported contacts are stored under: the account number kept as
	 * "chivalrous_num" in the "preferences" file (the private store's database is named by it too).
	 */
	public static String getUserEncryptionId(Context context) {
		SharedPreferences pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return pref.getString("chivalrous_num", "");
	}

	/**
	 * Filter that CallLogManager.loadCallLogs takes for the call-log list. The list shows the
	 * private store as it is and imports no number of the system call log first, so it is empty.
	 */
	public static String getFlags(Context context) {
		return "";
	}
}
