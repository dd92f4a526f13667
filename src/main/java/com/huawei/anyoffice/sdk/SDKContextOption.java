/*
 * Collects the settings that SDKContext.init(SDKContextOption) reads: a context, user name, work
 * path, two path lists and trusted CA certificates. Fields are public and also exposed through
 * getters and setters, and the lists start as null rather than empty. Certificates are given as
 * strings or files, parsed by addCertFromStream and appended to caList, which getCerts returns as
 * is.
 */
package com.huawei.anyoffice.sdk;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * SDk initialize structure
 * 
 */
public class SDKContextOption {
	private static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----\n";
	private static final String END_CERT = "-----END CERTIFICATE-----";

	public Context context;
	public String userNames;
	public String workPath;
	public boolean isSdkeyAuth;

	public List<String> clearPath;
	public List<String> upgradeExcludePath;
	public List<X509Certificate> caList;

	/**
	 * The packageName argument is stored as workPath; context and the three lists stay null.
	 */
	public SDKContextOption(String userName, String packageName,
			boolean isSdkeyAuth) {
		this.context = null;
		this.userNames = null;
		this.workPath = "";
		this.isSdkeyAuth = false;

		this.clearPath = null;
		this.upgradeExcludePath = null;
		this.caList = null;

		this.userNames = userName;
		this.workPath = packageName;
		this.isSdkeyAuth = isSdkeyAuth;
	}

	public SDKContextOption() {
		this.context = null;
		this.userNames = null;
		this.workPath = "";
		this.isSdkeyAuth = false;

		this.clearPath = null;
		this.upgradeExcludePath = null;
		this.caList = null;
	}

	/**
	 * Parses certificates back to back while the buffered stream reports bytes available. Parsing
	 * is all-or-nothing: if any certificate fails, those already read in this call are discarded,
	 * caList is untouched and false is returned.
	 */
	private boolean addCertFromStream(InputStream stream) {
		final List<X509Certificate> certList = new ArrayList<X509Certificate>();

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			BufferedInputStream bis = new BufferedInputStream(stream);
			while (bis.available() > 0) {
				X509Certificate cer = (X509Certificate) cf
						.generateCertificate(bis);
				certList.add(cer);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		// Created on the first successful parse, so getCerts returns null until then.
		if (caList == null) {
			caList = new ArrayList<X509Certificate>();
		}

		caList.addAll(certList);
		return true;
	}

	/**
	 * The string is encoded as UTF-8 bytes and parsed like a stream, so one string may hold
	 * several concatenated certificates.
	 */
	public boolean addCert(String cert) {
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(cert.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return addCertFromStream(bais);
	}

	/**
	 * A missing file returns false without touching caList; otherwise the stream is closed after
	 * parsing and the parse result is returned.
	 */
	public boolean addCertFromFile(String filepath) {
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(filepath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		boolean added = addCertFromStream(fileIn);
		try {
			fileIn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return added;
	}

	public List<X509Certificate> getCerts() {
		return caList;
	}

	/*
	 * Get the context
	 */
	public Context getContext() {
		return context;
	}

	public boolean getSdkeyAuth() {
		return isSdkeyAuth;
	}

	/*
	 * Get the username
	 */
	public String getUserName() {
		return userNames;
	}

	/*
	 * Get the work path
	 */
	public String getWorkPath() {
		return workPath;

	}

	/*
	 * Get clearpath
	 */

	public List<String> getclearPath() {
		return clearPath;
	}

	/*
	 * Get the exclude path for upgrade
	 */
	public List<String> getupgradeExcludePath() {
		return upgradeExcludePath;
	}

	/*
	 * set clear path
	 */
	public void setClearPath(List<String> clearPath) {
		this.clearPath = clearPath;
	}

	/*
	 * Set context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public void setSdkeyAuth(boolean isSdkeyAuth) {
		this.isSdkeyAuth = isSdkeyAuth;
	}

	/*
	 * Set exclude path
	 */
	public void setUpgradeExcludePath(List<String> upgradeExcludePath) {
		this.upgradeExcludePath = upgradeExcludePath;
	}

	/*
	 * Set user name
	 */
	public void setUserName(String userName) {
		this.userNames = userName;
	}

	/*
	 * Set the work path
	 */
	public void setWorkPath(String packageName) {
		this.workPath = packageName;
	}
}
