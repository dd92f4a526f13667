/*
 * Serializable holder pairing a FileInfo with a selection flag, an int header id and a time
 * string, all set and read through plain accessors; the selection flag starts false until
 * setSelected changes it.
 */
package cn.drasalio.android.filebrowser.activity;

import cn.drasalio.android.file.FileInfo;

import java.io.Serializable;

public class GridItem implements Serializable{

	private  FileInfo fileInfo;
	private boolean isSelected=false;
	private int headerId;
	private String time;
	

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public int getHeaderId() {
		return headerId;
	}

	public String getTime() {
		return time;
	}

	public boolean isSelected() {
		return isSelected;
	}


	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setTime(String time) {
		this.time = time;
	}

	
}
