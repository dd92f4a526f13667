// Stand-in for the account server (not here): the envelope of its requests and replies, as the
// app's RequestSigner and AesCipher make and read them.
// A request carries "data=" + URL-encoded Base64(AES/ECB/PKCS5Padding(plain)), where plain is
// "k1=v1&k2=v2&...&timestamp=T&signature=S" (keys sorted, values URL-encoded) and
// S = MD5 hex of "k1=v1&...&timestamp=T&secretkey=KEY". A reply is one line of Base64 of the
// AES-encrypted JSON text, with the same key.
package stubs.account;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Envelope {

	private Envelope() {
	}

	/** The Base64 text of the "data" parameter of a raw query, or null when there is none. */
	static String cipherText(String rawQuery) {
		if (rawQuery == null) {
			return null;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.startsWith("data=")) {
				return urlDecode(pair.substring(5));
			}
		}
		return null;
	}

	/** The plain query, or null when the text was not encrypted with this key. */
	static String decrypt(String base64, String key) {
		if (key == null || key.length() == 0) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The parameters of a plain query (timestamp included), or null when it is not signed with
	 * this key.
	 */
	static Map<String, String> verify(String plain, String key) {
		int at = plain.lastIndexOf("signature=");
		if (at < 0 || (at > 0 && plain.charAt(at - 1) != '&')) {
			return null;
		}
		String signed = plain.substring(0, at);
		String signature = plain.substring(at + "signature=".length());
		if (!md5Hex(signed + "secretkey=" + key).equals(signature)) {
			return null;
		}
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : signed.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), urlDecode(pair.substring(eq + 1)));
			}
		}
		if (!params.containsKey("timestamp")) {
			return null;
		}
		return params;
	}

	static String encrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** MD5 of the UTF-8 text, 32 lower-case hex digits (the app's TextEncoder and PasswordEncoder). */
	static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
