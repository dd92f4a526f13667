/*
 * Passes sign-on values between components without placing them in the Intent itself. Each
 * instance carries only an identifier extra, and putExtraEnc and getExtraEnc store and fetch
 * values in the KeySpace group named by that identifier.
 */
package com.huawei.anyoffice.sdk.login;

import android.content.Intent;

import com.huawei.anyoffice.sdk.keyspace.KeySpace;

public class SSOIntent extends Intent {
	public static final String KEY_USERNAME = "ssointent_username",
			KEY_PASSWORD = "ssointent_password",
			KEY_SERVERADDRESS = "ssointent_serveraddress",
			kEY_TICKET = "ssointent_ticket",
			kEY_SSOTOCKEN = "ssointent_ssotoken";
	private static final String KEY_IDENTIFIER = "ssointent_identifier",
			KEY_PERFIX = "ssointent_";

	public String getExtraEnc(String key) {
		String identifier = getStringExtra(KEY_IDENTIFIER);
		return KeySpace.getGroupItem(identifier, key);
	}

	/**
	 * The value goes to KeySpace rather than into the extras; returning this allows chained calls.
	 */
	public Intent putExtraEnc(String key, String value) {
		String identifier = getStringExtra(KEY_IDENTIFIER);
		KeySpace.setGroupItem(identifier, key, value);
		return this;
	}

	public SSOIntent() {
		super();
		// The native identifier is set at construction, so every later putExtraEnc or getExtraEnc
		// call has a group to use.
		putExtra(KEY_IDENTIFIER, getIntentIdentifier());
	}

	public SSOIntent(Intent intent) {
		super(intent);
		// An identifier already present on the received Intent is kept, so this wrapper reads the
		// values the sender stored against it.
		if (intent.getStringExtra(KEY_IDENTIFIER) == null)
			putExtra(KEY_IDENTIFIER, getIntentIdentifier());
	}

	public String getUsername() {
		return getExtraEnc(KEY_USERNAME);
	}

	public String getPassword() {
		return getExtraEnc(KEY_PASSWORD);
	}

	public String getServerAddress() {
		return getExtraEnc(KEY_SERVERADDRESS);
	}

	public String getSsoToken() {
		return getExtraEnc(kEY_SSOTOCKEN);
	}

	private native String getIntentIdentifier();
}
