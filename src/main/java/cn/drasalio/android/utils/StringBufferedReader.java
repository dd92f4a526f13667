/*
 * Reads an InputStream to its end into a growable byte array and decodes the bytes as UTF-8.
 * Instances are reused through a synchronized free list: callers take one with obtain, call
 * readToString, then recycle it so later obtain calls skip allocation.
 */
package cn.drasalio.android.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 默认以UTF-8编码
 *
 */
public class StringBufferedReader {

	private byte[] mValue;

	private final byte[] mTemp = new byte[4096];

	private StringBufferedReader(int size) {
		mValue = new byte[idealSize(size)];
	}

	private StringBufferedReader() {
		this(4096);
	}

	private void expand(int amount) {
		int old = mValue.length;
		// Grows by the rounded amount rather than to it.
		byte[] newbyte = new byte[old + idealSize(amount)];
		System.arraycopy(mValue, 0, newbyte, 0, old);
		mValue = newbyte;
	}

	// 取不小于size的2的幂或3倍的2的幂作为缓冲区大小
	private static int idealSize(int size) {
		// Small sizes round up to a power of two with a floor of 16, e.g. 100 gives 128 and 0 or
		// less gives 16.
		for (int i = 4; i < 18; i++) {
			if (size <= (1 << i)) {
				return 1 << i;
			}
		}

		for (int i = 18; i < 32; i++) {

			// Shift binds looser than subtraction, so this is 1 << (i - 2); e.g. 150000 gives 3 *
			// 2^16 = 196608.
			if (size <= ((1 << i - 2) * 3)) {
				return (1 << i - 2) * 3;
			}

			if (size <= (1 << i)) {
				return 1 << i;
			}
		}

		return size;
	}

	private static final int MAX_POOL_SIZE = 6;

	private static final int MINIMUM_SIZE_OFFSET = 12;

	private StringBufferedReader next;

	private static Object mPoolSync = new Object();
	private static StringBufferedReader mPool;
	private static int mPoolSize = 0;

	public static StringBufferedReader obtain() {
		return obtain(4096);
	}

	/**
	 * A pooled instance is returned whatever its buffer size, so mini only sizes new instances;
	 * readToString grows any buffer as needed.
	 */
	public static StringBufferedReader obtain(int mini) {
		synchronized (mPoolSync) {
			if (mPool != null) {
				StringBufferedReader m = mPool;
				mPool = m.next;
				m.next = null;
				mPoolSize--;
				return m;
			}
		}

		return new StringBufferedReader(mini);
	}

	public synchronized String readToString(InputStream is) throws IOException {

		byte[] temp = mTemp;
		byte[] buffer = mValue;
		int buflen = buffer.length;
		int count = 0;

		while (true) {
			int len = is.read(temp);
			if (len < 0) {
				break;
			}

			if (count + len > buflen) {
				// The requested growth buflen - count + len exceeds the shortfall count + len -
				// buflen by 2 * (buflen - count), so one expansion always fits the chunk; e.g.
				// 4096, 4000, 200 asks 296, rounded to 512, giving 4608.
				expand(buflen - count + len);
				buffer = mValue;
				buflen = buffer.length;
			}

			System.arraycopy(temp, 0, buffer, count, len);
			count += len;
		}

		return new String(buffer, 0, count, "UTF-8");
	}

	public void recycle() {
		synchronized (mPoolSync) {
			// Once six instances are pooled, a recycled reader is simply dropped.
			if (mPoolSize < MAX_POOL_SIZE) {
				next = mPool;
				mPool = this;
				mPoolSize++;
			}
		}
	}

}
