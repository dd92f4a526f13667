/*
 * Fetches an encrypted welcome-page response from a remote gateway and extracts data from it.
 * getCall builds its query through getRequestBody, which encrypts two XML fragments with ekey
 * through the encrypt chain and Base64. It then sends a GET and decrypts the XML reply's root text
 * with dkey through the decrypt chain. Both key strings pass through Str2Byte to become
 * 32-character AES keys. getUrl works on a response string such as getCall's result, and getBitmap
 * loads an image from any URL.
 */
package cn.drasalio.plugin.hna.logo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.drasalio.android.log.Log;
import cn.drasalio.android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class HnaLogoRequest {

	private static final String TAG = "HnaLogoRequest";

	/**
	 * Ends in '?' because getCall appends the request body directly as the query string.
	 */
	public static final String URLPATH = "http://gate.example:8200/mobileGate.asmx/Call?";

	private static final String ekey = "CLIENT_KEY_PLACEHOLDER";
	private static final String dkey = "SERVER_KEY_PLACEHOLDER";

	/**
	 * Normalises a key string to exactly 32 characters: shorter input is right-padded with '0',
	 * and longer input keeps only its first 32 characters, so "abc" becomes "abc" plus 29 zeros.
	 * The UTF-8 result is 32 bytes only when every kept character is single-byte. Null yields
	 * null, and an empty string yields an empty array from the default charset.
	 */
	public static byte[] Str2Byte(String secureKey)
			throws UnsupportedEncodingException {
		if (secureKey == null) {
			return null;
		}
		if (secureKey.equals("")) {
			return secureKey.getBytes();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(secureKey);
		int len = sb.length();
		if (len < 32) {
			int count = 32 - len;
			for (int index = 0; index < count; index++) {
				sb.append('0');
			}
		} else {
			sb = new StringBuilder();
			for (int index = 0; index < 32; index++) {
				sb.append(secureKey.charAt(index));
			}
		}
		return sb.toString().getBytes("utf-8");
	}

	public static String decrypt(String content, String key) {
		byte[] bytes = Base64.decode(content);
		return decrypt(bytes, key);
	}

	/**
	 * Derives the AES key with Str2Byte and turns the plaintext into a String using the platform
	 * default charset.
	 */
	private static String decrypt(byte[] content, String key) {
		byte[] bytes = null;
		try {
			bytes = decrypt(content, Str2Byte(key));
			return new String(bytes);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new String(bytes);
	}

	/**
	 * ECB with NoPadding needs content whose length is a multiple of the 16-byte AES block, or
	 * doFinal throws IllegalBlockSizeException; any padding the sender added stays in the returned
	 * bytes.
	 */
	public static byte[] decrypt(byte[] content, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(content);
		return decrypted;
	}

	/**
	 * UTF-8 encodes the text, encrypts it with the Str2Byte-derived key and returns the ciphertext
	 * as Base64.
	 */
	public static String encrypt(String content, String key) {
		byte[] bytes = null;
		try {
			bytes = content.getBytes("UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		bytes = encrypt(bytes, key);
		return Base64.encode(bytes);
	}

	/**
	 * Any exception from key derivation or encryption is printed, and null is returned instead.
	 */
	private static byte[] encrypt(byte[] content, String key) {
		byte[] bytes = null;
		try {
			bytes = encrypt(content, Str2Byte(key));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bytes;
	}

	@SuppressLint("TrulyRandom")
	public static byte[] encrypt(byte[] content, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		// Plain "AES" leaves mode and padding to the provider's defaults, unlike the explicit
		// transformation used for decryption.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(content);
		return encrypted;
	}

	/**
	 * BitmapFactory returns null when the stream is not a decodable image.
	 */
	public static Bitmap getBitmap(String url) throws IOException {
		URL u = new URL(url);
		HttpURLConnection con = (HttpURLConnection) u.openConnection();
		InputStream is = con.getInputStream();
		Bitmap image = BitmapFactory.decodeStream(is);
		return image;
	}

	public static String getCall() throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException,
			ParserConfigurationException, SAXException {
		String res = "";
		String body = getRequestBody();
		long length = body.length();
		URL u = new URL(URLPATH + body);
		Log.i(TAG, URLPATH + body);
		HttpURLConnection con = (HttpURLConnection) u.openConnection();
		con.setRequestMethod("GET");
		// Content-Length is set to the body's character count, even though the body travels in the
		// URL.
		con.setRequestProperty("Content-Length", "" + length);
		con.setRequestProperty("Content-Type", "text/html;charset-utf-8");
		// Only the connect phase is bounded, at five seconds; no read timeout is set here.
		con.setConnectTimeout(5000);
		int code = con.getResponseCode();
		// Any status other than 200 returns the empty string, which getUrl maps to an empty URL.
		if (code == 200) {
			InputStream is = con.getInputStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Entity references are kept as reference nodes rather than replaced by their text.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			Element ele = doc.getDocumentElement();
			// The whole text under the root element is taken as one Base64 string holding the
			// encrypted payload.
			String dateStr = ele.getTextContent();
			byte[] bra = Base64.decode(dateStr);
			byte[] dycode = decrypt(bra, Str2Byte(dkey));
			res = new String(dycode);
		}
		return res;
	}

	/**
	 * Each XML fragment is encrypted and Base64-encoded, then URL-encoded so that characters such
	 * as '+', '/' and '=' survive in the query string. The parameters are joined as name=value
	 * pairs separated by '&'.
	 */
	private static String getRequestBody() throws UnsupportedEncodingException {
		String appInfo = "<AppInfo>" + "<PlatformType>"
				+ "Android Phone" + "</PlatformType>"
				+ "<PlatformVer>" + "10"
				+ "</PlatformVer>" + "<AppVer>" + "1.2.1" + "</AppVer>"
				+ "<OS>" + "Android" + "</OS>" + "<DeviceID>"
				+ "352600051141142_90c115cb71d8" + "</DeviceID>"
				+ "<DeviceType>" + "LT18i" + "</DeviceType>" + "<Resolution>"
				+ "640*1136" + "</Resolution>" + "</AppInfo>";
		appInfo = encrypt(appInfo, ekey);

		String parameters = "<Parameters>" + "<Class>" + "海航通欢迎页"
				+ "</Class>" + "<Resolution>" + "720*1280" + "</Resolution>"
				+ "</Parameters>";
		parameters = encrypt(parameters, ekey);
		StringBuilder sb = new StringBuilder();

		sb.append("RouteName=")
				.append(URLEncoder.encode("CTR_GetWelcomePage", "UTF-8"));
		sb.append("&UserAccount=").append(URLEncoder.encode("demo_user", "UTF-8"));
		sb.append("&AppName=").append(URLEncoder.encode(
				"com.bestchain.mobile.android.DiligentLife", "UTF-8"));
		sb.append("&AppInfo=").append(URLEncoder.encode(appInfo, "UTF-8"));
		sb.append("&Parameters=").append(URLEncoder.encode(parameters, "UTF-8"));
		String body = sb.toString().trim();
		return body;
	}

	public static String getUrl(String res) {
		String url = "";
		if (res != null && !"".equals(res)) {
			// A null or empty response yields an empty string. Otherwise the start index lands 9
			// characters past the end of the five-character "<URL>" tag, and the end stops 3
			// characters before "</URL>".
			int begin = res.indexOf("<URL>");
			int end = res.indexOf("</URL>");
			// fixed offsets trim the wrapper around the URL text
			url = res.substring(begin + 14, end - 3);
		}
		return url;
	}

}
