/*
 * Pairs a DownloadFile with a CenterInfo. Both fields start null and are filled by the
 * two-argument constructor or by the setters.
 */
package cn.drasalio.ufa.download;

import cn.drasalio.ufa.download.model.DownloadFile;
import cn.drasalio.ufa.upload.model.CenterInfo;

public class DownloadFilePack {
	
	public DownloadFilePack(){
		
	}
	
	public DownloadFilePack(DownloadFile f,CenterInfo c){
		this.mFileInfo = f;
		this.mCenterInfo = c;
	}
	
	public CenterInfo getmCenterInfo() {
		return mCenterInfo;
	}
	public DownloadFile getmFileInfo() {
		return mFileInfo;
	}
	public void setmCenterInfo(CenterInfo mCenterInfo) {
		this.mCenterInfo = mCenterInfo;
	}
	public void setmFileInfo(DownloadFile mFileInfo) {
		this.mFileInfo = mFileInfo;
	}
	
	private DownloadFile mFileInfo = null;
	private CenterInfo mCenterInfo = null;

}
