/*
 * Holds the browsing state shared by the file-browser activities: the account, the folder being
 * shown, its listing, and the multi-select set with its mode flag. Selection is a map from a
 * string key to FileInfo, which subclasses change and test through the helpers here and read
 * directly for bulk actions.
 */
package com.jalnedex.cloud.browser;

import android.os.RemoteException;
import android.text.TextUtils;

import cn.drasalio.android.file.FileInfo;

import com.jalnedex.cloud.ScActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class FileBrowserCoreActivity extends ScActivity {
	public enum Model {
		NORMAL, MULTISELECT
	}

	public String currentAccount = "";
	public FileInfo currentFolder = new FileInfo();
	public int selectedIndex = -1;
	/**
	 * Request id returned by the last createDir, rename, move or delete call.
	 */
	public int currentRequest;
	public ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();

	/**
	 * A HashMap, so iterating it does not follow the order in which files were selected.
	 */
	public HashMap<String, FileInfo> selectedFiles = new HashMap<String, FileInfo>();

	private Model mode = Model.NORMAL;

	protected void clearSelection() {
		selectedFiles.clear();
	}

	protected HashMap<String, FileInfo> getSelectedFiles() {
		return selectedFiles;
	}

	public FileInfo getFirstSelectedFile() {
		// Returns the entry that comes first in HashMap iteration order, not the earliest one
		// selected, or null when nothing is selected.
		Iterator<String> iter = getSelectedFiles().keySet().iterator();
		FileInfo file = null;
		for (int i = 0; iter.hasNext(); i++) {
			if (i < 1)
				file = getSelectedFiles().get(iter.next());
			else
				break;
		}
		return file;
	}

	/**
	 * Re-reads the account from the account service on every call and stores it; a RemoteException
	 * goes to the caller.
	 */
	public String fetchCurrentAccount() throws RemoteException {
		return currentAccount = mAccountService.getCurrentAccount();
	}

	/**
	 * Only records the mode; callers clear the selection themselves, as exitMultiSelect does.
	 */
	public void setMode(Model mode) {
		this.mode = mode;
	}

	protected void selectFile(String key, FileInfo file) {
		if (!isSelected(key)) {
			selectedFiles.put(key, file);

		}
	}

	protected void deselectFile(String key) {
		selectedFiles.remove(key);
	}

	public boolean isSelected(String key) {
		boolean result = false;
		// Compares against every key with TextUtils.equals, which also counts a null key as equal
		// to null.
		for (String name : selectedFiles.keySet()) {
			if (TextUtils.equals(name, key)) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public void showToast(String msg) {
		super.showToast(msg);
	}

	public Model getMode() {
		return this.mode;
	}
}
