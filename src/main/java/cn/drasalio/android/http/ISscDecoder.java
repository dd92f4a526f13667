/*
 * Declares a stream decoder: input goes in through fillData, decoded bytes come out through
 * readDecodeData.
 */
package cn.drasalio.android.http;

public interface ISscDecoder extends Cloneable{
	public void init();
	public int needFill();
	public void fillData(byte[] data, int offset, int len);
	public int readDecodeData(byte[] out, int offset, int len);
	
	public boolean canEnd();
	public void end();
	public void skip(long n);
	
	public boolean supportRepeat();
	public ISscDecoder clone();
}
