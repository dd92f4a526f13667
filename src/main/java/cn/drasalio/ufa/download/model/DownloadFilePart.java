/*
 * Holds one downloadable piece of a file: its byte size, the node that serves it, the piece's
 * download id and a CRC value; the piece's request URL is built from the node address and the id.
 */
package cn.drasalio.ufa.download.model;

public class DownloadFilePart {
	private long size;
	private String nodeAddr;
	private String downloadid;
	private long crc;

	public DownloadFilePart() {
	}

	public DownloadFilePart(String nodeAddr, long size, String downloadid, long crc) {
		this.nodeAddr = nodeAddr;
		this.size = size;
		this.downloadid = downloadid;
		this.crc = crc;
	}

	public long getCrc() {
		return crc;
	}

	/**
	 * The two fields are joined as they stand, with no encoding: nodeAddr A and id 7 give
	 * A/downloadPart?partDownloadId=7.
	 */
	public String getDownLoadUrl() {
		return nodeAddr + "/downloadPart?partDownloadId=" + downloadid;
	}

	public String getDownloadid() {
		return downloadid;
	}

	public String getNodeAddr() {
		return nodeAddr;
	}

	public long getSize() {
		return size;
	}

	public void setCrc(long crc) {
		this.crc = crc;
	}

	public void setDownloadid(String downloadid) {
		this.downloadid = downloadid;
	}

	public void setNodeAddr(String nodeAddr) {
		this.nodeAddr = nodeAddr;
	}

	public void setSize(long size) {
		this.size = size;
	}

}
