/*
 * Callback that reports transfer progress as a position and a total length.
 */
package cn.drasalio.android.http;

public interface ISscTransListener {
	/**
	 * 传输数据回调，用于显示传输进度。<br/>
	 * 如果返回值为false，将抛错误退出callback，如果不想取消请返回true
	 */
	public boolean onTransData(long posi, long length);
}
