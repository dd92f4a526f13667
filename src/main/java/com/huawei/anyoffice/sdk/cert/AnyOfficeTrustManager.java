/*
 * Builds PEM strings for CA certificates: first the platform default trust manager's accepted
 * issuers, then any extra CAs set through addTrustCAs. externalCaList is static state shared by
 * all callers; addTrustCAs replaces it with a copy of the given list, or empties it. der2Pem
 * Base64-encodes DER bytes and wraps them in 64-character lines between the header and footer.
 */
package com.huawei.anyoffice.sdk.cert;

import android.util.Base64;

import com.huawei.anyoffice.sdk.log.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Inner used features.
 * 
 */
public class AnyOfficeTrustManager {
	private static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----\n";
	private static final String END_CERT = "-----END CERTIFICATE-----";
	private static final String TAG = "AnyOfficeTrustManager";
	static ArrayList<X509Certificate> externalCaList = new ArrayList<X509Certificate>();

	/**
	 * Inner used
	 * 
	 * @param list
	 *            A collection of X509Certificates
	 * @return Result.
	 */
	public static boolean addTrustCAs(List<X509Certificate> list) {
		// Null or empty input also removes any extra CAs set by an earlier call.
		if (list == null || list.size() <= 0) {
			externalCaList.clear();
			return false;
		}

		externalCaList = new ArrayList<X509Certificate>(list);
		return true;
	}

	/**
	 * Inner used
	 * 
	 * @param derBytes
	 *            The content of the binary call
	 * @return X509Certificate after being converted into a string content
	 */
	public static String der2Pem(byte[] derBytes) {
		// Base64.DEFAULT inserts its own line breaks, so they are removed here and the loop below
		// wraps the text.
		String derB64 = Base64.encodeToString(derBytes, Base64.DEFAULT).replace(
				"\n", "");
		StringBuffer pem = new StringBuffer();
		pem.append(BEGIN_CERT);

		int nStart = 0;
		int nLength = derB64.length();
		int nPemLineLength = 64;
		// For 150 characters the loop writes 0 to 64 and 64 to 128, then stops because 128 is past
		// 86, and the 22-character tail is added below; for exactly 128 there is no tail.
		while (nStart <= nLength - nPemLineLength) {
			pem.append(derB64.substring(nStart, nStart + nPemLineLength) + "\n");
			nStart += nPemLineLength;
		}
		if (nStart < nLength) {
			pem.append(derB64.substring(nStart) + "\n");
		}

		pem.append(END_CERT);
		return pem.toString();
	}

	/**
	 * Inner used
	 * 
	 * @return All the trusted CAsin the system.
	 */
	public static String[] getSystemTrustCAs() {
		Log.i(TAG, "getSystemTrustCAs: start");
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			trustManagerFactory.init((KeyStore) null);
			Log.i(TAG, "getSystemTrustCAs: init TrustManagerFactory");
			X509TrustManager xTrustManager = (X509TrustManager) trustManagerFactory
					.getTrustManagers()[0];
			X509Certificate[] certificates = xTrustManager
					.getAcceptedIssuers();

			// The array holds both groups; an entry whose encoding fails stays null.
			String[] pemCerts = new String[certificates.length
					+ externalCaList.size()];

			for (int i = 0; i < certificates.length; i++) {
				try {
					pemCerts[i] = der2Pem(certificates[i].getEncoded());
				} catch (CertificateEncodingException e) {
					e.printStackTrace();
				}
			}

			// The extra CAs follow the system ones, so the list index is offset by
			// certificates.length.
			for (int i = certificates.length; i < certificates.length
					+ externalCaList.size(); i++) {
				try {
					pemCerts[i] = der2Pem(externalCaList
							.get(i - certificates.length).getEncoded());
				} catch (CertificateEncodingException e) {
					e.printStackTrace();
				}
			}

			Log.i(TAG,
					"getSystemTrustCAs: convert cert style success "
							+ (certificates.length + externalCaList.size()));
			return pemCerts;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e(TAG, "getSystemTrustCAs: NoSuchAlgorithmException");
		} catch (KeyStoreException e) {
			e.printStackTrace();
			Log.e(TAG, "getSystemTrustCAs: KeyStoreException");
		}
		// Null is returned when the trust manager factory or the key store fails.
		return null;
	}
}
