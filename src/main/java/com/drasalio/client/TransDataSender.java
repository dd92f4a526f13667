/*
 * Reports transfer progress to a listener by adding each byte count to a base position, which the
 * caller can move with setCurrentPos.
 */
package com.drasalio.client;

import com.drasalio.trans.DrasalioDef;

public class TransDataSender {
	private long startPos;
	private long currentPos;
	private DrasalioDef.TransDataListener listener;
	
	public TransDataSender(DrasalioDef.TransDataListener listener, long startPos, long currentPos) {
		this.listener = listener;
		this.startPos = startPos;
		this.currentPos = currentPos;
	}
	
	public void setCurrentPos(long pos) {
		this.currentPos = pos;
	}
	
	public boolean transfer(long total, long size) {
		// E.g. currentPos 100 and total 50 report 150; the listener's return value is passed back
		// unchanged.
		long pos = currentPos + total;
		return listener.onTransData(pos, startPos);
	}

}
