/*
 * Models a file split into separately downloaded parts and keeps size equal to the sum of its
 * parts' sizes. addFilePart and removeFilePart adjust size as parts join or leave the list.
 * setSize and setFileParts replace either value without recomputing the other. getIndexOfContinue
 * maps a byte offset back to the part that holds it.
 */
package cn.drasalio.ufa.download.model;

import java.util.ArrayList;
import java.util.List;

public class DownloadFile {
	private String downloadUrl;
	private String name;
	private long size;
	private long loaded;

	private long pid;

	private List<DownloadFilePart> fileParts;

	public DownloadFile() {
		size = 0;
		loaded = 0;
		fileParts = new ArrayList<DownloadFilePart>();
	}

	/**
	 * A part is added only if it is not already listed; DownloadFilePart does not override equals,
	 * so only the same instance counts as a duplicate.
	 */
	public void addFilePart(DownloadFilePart part) {
		if (!fileParts.contains(part)) {
			size += part.getSize();
			fileParts.add(part);
		}
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public List<DownloadFilePart> getFileParts() {
		return fileParts;
	}


	/**
	 * Returns the index of the part that holds offset tmpSize, summing the part sizes in order, or 0
	 * when tmpSize is past all parts. Parts [100, 50] with tmpSize 80 give 0, and with tmpSize 120
	 * give 1.
	 */
	public int getIndexOfContinue(long tmpSize)
	{
		for(int i = 0; i < fileParts.size();i++)
		{
			tmpSize -= fileParts.get(i).getSize();
			// Strict < puts an offset that sits exactly on a boundary into the next part: parts
			// [100, 50] with tmpSize 100 give 1.
			if(tmpSize < 0 )
			{
				return i;
			}
		}
		return 0;
	}
	public long getLoaded() {
		return loaded;
	}

	public String getName() {
		return name;
	}

	public long getPid() {
		return pid;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Returns null and leaves size untouched when the part is not in the list.
	 */
	public DownloadFilePart removeFilePart(DownloadFilePart part) {
		if (fileParts.contains(part)) {
			size -= part.getSize();
			fileParts.remove(part);
			return part;
		}

		return null;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * The new list replaces the old one without recomputing size.
	 */
	public void setFileParts(List<DownloadFilePart> fileParts) {
		this.fileParts = fileParts;
	}

	public void setLoaded(long loaded) {
		this.loaded = loaded;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
