package com.jalnedex.cryptography;

import android.app.Activity;

import com.jalnedex.util.FileCryptoManager;
import com.jalnedex.util.OperationCallback;
import com.jalnedex.util.UserSafeboxUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Puts files into the safebox (encrypt) or takes them out (decrypt) with FileCryptoManager, one
 * run per destination folder. When the screen is an OperationCallback it hears how each run ends.
 */
public class EncryptionHelper {

	private final Activity activity;

	public EncryptionHelper(Activity activity) {
		this.activity = activity;
	}

	/** Encrypts each source path (key) into its safebox folder (value). */
	public void encrypt(Map<String, String> files) {
		run(FileCryptoManager.MODE_ENCRYPT, files);
	}

	/** Decrypts each safebox file (key) into its folder (value). */
	public void decrypt(Map<String, String> files) {
		run(FileCryptoManager.MODE_DECRYPT, files);
	}

	/** Encrypts the files into one safebox folder. */
	public void encryptFiles(ArrayList<String> files, String folder) {
		start(FileCryptoManager.MODE_ENCRYPT, files, folder);
	}

	private void run(int mode, Map<String, String> files) {
		Map<String, ArrayList<String>> byFolder = new LinkedHashMap<String, ArrayList<String>>();
		for (Map.Entry<String, String> entry : files.entrySet()) {
			ArrayList<String> list = byFolder.get(entry.getValue());
			if (list == null) {
				list = new ArrayList<String>();
				byFolder.put(entry.getValue(), list);
			}
			list.add(entry.getKey());
		}
		for (Map.Entry<String, ArrayList<String>> entry : byFolder.entrySet()) {
			start(mode, entry.getValue(), entry.getKey());
		}
	}

	private void start(int mode, ArrayList<String> files, String folder) {
		if (files.isEmpty()) {
			return;
		}
		OperationCallback callback = activity instanceof OperationCallback ? (OperationCallback) activity : null;
		FileCryptoManager manager = new FileCryptoManager(activity, callback);
		manager.showProgressDialog(activity.getString(mode == FileCryptoManager.MODE_ENCRYPT
				? com.jalnedex.R.string.ysx_ui_encrypting : com.jalnedex.R.string.ysx_decrypting_wait),
				"", files.size(), true);
		manager.runCryptoTask(true, UserSafeboxUtil.getTypeByPath(folder), mode, files, folder);
	}
}
