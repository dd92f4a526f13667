/*
 * Builds the signed, encrypted query string that the logout tasks append to their request URL,
 * plus the timestamp and URL-coding helpers they use. The secret key appears only in the text
 * passed to encodeText; the text that is encrypted and sent carries signature= in its place.
 */
package com.jalnedex.security;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class RequestSigner {
	
	static public long currentTimeSeconds(){
		long time = System.currentTimeMillis()/1000;
		return time;
	}
		
	static public String encodeText(final String text) {
		return TextEncoder.encode(text);
	}
	
	private static String buildQuery(Map<String, String> params) {
		String query = "";
		// Pairs follow the map's iteration order, which is sorted for the TreeMap the tasks pass,
		// and every pair ends with '&'. {platform=Android, username=u1} gives
		// "platform=Android&username=u1&".
		for(String key : params.keySet()) {
			query += key + "=" + urlEncode(params.get(key)) + "&";
		}
		return query;
	}
	
	private static String secretkeyParam(final String secretkey) { 
		return "secretkey=" + secretkey; 
	}
	
	private static String timestampParam(final String timestamp) { 
		return "timestamp=" + timestamp; 
	}
	
	private static String signatureParam(final String signature) { 
		return "signature=" + signature; 
	}
	
	public static String buildSecretQuery(Map<String, String> params, final String timestamp, final String secretkey) {
		String query = buildQuery(params);
		
		query += timestampParam(timestamp) + "&";
		query += secretkeyParam(secretkey);
		
		return query;
	}
	
	public static String buildSignedQuery(Map<String, String> params, final String timestamp, final String signature) {
		String query = buildQuery(params);
		
		query += timestampParam(timestamp) + "&";
		query += signatureParam(signature);
		
		return query;
	}
	
	public static String currentTimestamp() {
		final String timestamp = Long.toString(currentTimeSeconds());
		return timestamp;
	}
	
	public static String urlEncode(final String s) {
		String encodeValue = "";
		try {
			// Every Java platform must support UTF-8, so the catch is not expected to run. A null
			// s throws NullPointerException.
			encodeValue = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeValue;
	}
	
	// 解码结果未被使用，返回原字符串
	public static String urlDecode(final String s) {
		// Even with its result discarded, this call can throw IllegalArgumentException on a
		// malformed % sequence.
		URLDecoder.decode(s);
		return s;
	}
	
	/**
	 * 加密请求参数。首先，调用buildSecretQuery()方法构造请求查询字符串。
	 * 接着，调用encodeText()方法构造signature签名。接着，调用
	 * buildSignedQuery()重新构造请求查询字符串。最后，调用
	 * AesCipher.encrypt()方法加密请求数据，并进行URL编码
	 */
	public static String buildEncryptedQuery(Map<String, String> params, final String timestamp, final String secretkey) {
		String query = buildSecretQuery(params, timestamp, secretkey);
		
		String signature = encodeText(query);
		
		query = buildSignedQuery(params, timestamp, signature);
		
		String encryptRequest = AesCipher.encrypt(query, secretkey);
		
		// URL encoding escapes the '+', '/' and '=' that Base64 ciphertext may contain, so the
		// text stays intact inside the request URL.
		return urlEncode(encryptRequest);
	}
	
}
