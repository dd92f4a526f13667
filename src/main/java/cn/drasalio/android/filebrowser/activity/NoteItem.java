/*
 * Pairs a FileInfo with a selection flag that starts false; both fields are public, so callers can
 * bypass the accessors.
 */
package cn.drasalio.android.filebrowser.activity;

import cn.drasalio.android.file.FileInfo;

public class NoteItem {
	public  FileInfo fileInfo;
	public boolean isSelected=false;
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public FileInfo getFileInfo() {
		return fileInfo;
	}
	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
}
