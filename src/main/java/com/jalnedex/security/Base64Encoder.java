package com.jalnedex.security;

import android.util.Base64;

/**
 * Counterpart of Base64Decoder: standard Base64 in one line (no line breaks), as the decoder on
 * the other side expects.
 */
public class Base64Encoder {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
