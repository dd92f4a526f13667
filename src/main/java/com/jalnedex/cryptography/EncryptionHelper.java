package com.jalnedex.cryptography;

import android.app.Activity;

import com.jalnedex.R;
import com.jalnedex.fragment.main.FileBrowserActivity;
import com.jalnedex.util.FileCryptoManager;
import com.jalnedex.util.OperationCallback;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Moves files into and out of the safebox through FileCryptoManager (7z with the account password).
 * A map gives each source path its target folder; a source that lies inside the safebox root
 * (UserSafeboxUtil.rootDir) is decrypted into its target, any other source is encrypted into it.
 * Sources are grouped by target folder and the groups run one after another, because
 * FileCryptoManager works on one target folder per task and refuses paths another task holds.
 */
public class EncryptionHelper {
	private Activity activity;

	public EncryptionHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 按映射加密或解密：源路径 -> 目标目录
	 */
	public void encrypt(Map<String, String> filesMap) {
		ArrayList<Batch> batches = new ArrayList<Batch>();
		Map<String, Batch> byKey = new LinkedHashMap<String, Batch>();
		for (Map.Entry<String, String> entry : filesMap.entrySet()) {
			int mode = isInSafebox(entry.getKey()) ? FileCryptoManager.MODE_DECRYPT : FileCryptoManager.MODE_ENCRYPT;
			String key = mode + "|" + entry.getValue();
			Batch batch = byKey.get(key);
			if (batch == null) {
				batch = new Batch(mode, entry.getValue());
				byKey.put(key, batch);
				batches.add(batch);
			}
			batch.files.add(entry.getKey());
		}
		runBatches(batches, 0);
	}

	/**
	 * 加密文件到保险箱目录
	 */
	public void encryptFiles(ArrayList<String> files, String destPath) {
		Map<String, String> filesMap = new LinkedHashMap<String, String>();
		for (String path : files) {
			filesMap.put(path, destPath);
		}
		encrypt(filesMap);
	}

	/**
	 * 解密文件：源路径 -> 目标目录
	 */
	public void decrypt(Map<String, String> filesMap) {
		encrypt(filesMap);
	}

	/**
	 * 还原文件：源路径 -> 目标目录
	 */
	public void restoreFiles(Map<String, String> filesMap) {
		encrypt(filesMap);
	}

	private static boolean isInSafebox(String path) {
		String root = new File(UserSafeboxUtil.rootDir).getAbsolutePath() + File.separator;
		return new File(path).getAbsolutePath().startsWith(root);
	}

	private void runBatches(final ArrayList<Batch> batches, final int index) {
		if (index >= batches.size()) {
			return;
		}
		final Batch batch = batches.get(index);
		File dir = new File(batch.destPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileCryptoManager manager = new FileCryptoManager(activity, new OperationCallback() {
			private boolean next;

			@Override
			public void onStart() {
			}

			@Override
			public void onSucceeded(ArrayList<String> files) {
				// The whole batch is done; the next target folder starts.
				if (!next) {
					next = true;
					runBatches(batches, index + 1);
				}
			}

			@Override
			public void onFailed(String path) {
				// FileCryptoManager reports each finished file here (status 0, with its source
				// path). The cloud browser uploads each file once its copy is in the upload folder.
				if (activity instanceof FileBrowserActivity) {
					((FileBrowserActivity) activity).uploadFile(path);
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onCancel() {
			}
		});
		boolean encrypting = batch.mode == FileCryptoManager.MODE_ENCRYPT;
		manager.showProgressDialog(activity.getString(encrypting ? R.string.ysx_ui_encrypting : R.string.ysx_restoring),
				activity.getString(encrypting ? R.string.str_Encryption_ing : R.string.ysx_decrypting_wait),
				batch.files.size(), true);
		manager.runCryptoTask(true, typeOf(batch.destPath), batch.mode, batch.files, batch.destPath);
	}

	/**
	 * The type folder the target lies in (an album is one level below it); FILES elsewhere.
	 */
	private static UserSafeboxUtil.SafeType typeOf(String destPath) {
		UserSafeboxUtil.SafeType type = UserSafeboxUtil.getTypeByPath(destPath);
		if (type == UserSafeboxUtil.SafeType.FILES && new File(destPath).getParent() != null) {
			type = UserSafeboxUtil.getTypeByPath(new File(destPath).getParent());
		}
		return type;
	}

	private static class Batch {
		final int mode;
		final String destPath;
		final ArrayList<String> files = new ArrayList<String>();

		Batch(int mode, String destPath) {
			this.mode = mode;
			this.destPath = destPath;
		}
	}
}
