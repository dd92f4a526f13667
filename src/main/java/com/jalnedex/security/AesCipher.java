/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using the password's
 * bytes directly as the key and Base64 as the text form of the ciphertext. RequestSigner uses
 * encrypt for outgoing queries, and the logout tasks use decrypt on replies.
 */
package com.jalnedex.security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	/**
	 * AES加密
	 * @param content 明文
	 * @param password 密钥
	 * @return 密文（经过Base64编码）
	 */
	public static String encrypt(String content, String password) {
		byte[] encryptResult = null;
		try {
			// getBytes() uses the platform default charset, and the key must come out at 16, 24 or
			// 32 bytes or init fails. Every failure here is rethrown as IllegalStateException.
			SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");  
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,key);
			encryptResult = cipher.doFinal(content.getBytes());  
		} catch (Exception e) {
			System.out.println(e.toString());
			throw new IllegalStateException(e);
		}
		
		String encodeResult = new String(Base64Encoder.encode(encryptResult));
		return encodeResult;
	}

	/**
	 * AES解密
	 * @param content 密文
	 * @param password 密钥
	 * @return 明文
	 */
	public static String decrypt(String content, String password) {
		byte[] decryptResult = null;
		try {
			SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");  
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,key);
			byte[] decodeResult = Base64Decoder.decode(content);
			decryptResult = cipher.doFinal(decodeResult);  
		} catch (Exception e) {
			System.out.println(e.toString());
			throw new IllegalStateException(e);
		}
		return new String(decryptResult);
	}
}
