package com.huawei.anyoffice.sdk.app;

/**
 * Plain data holder filled by Gson from the first item of an update check result, so field names
 * must match the JSON keys.
 */
public class AppInfo {

	/**
	 * Every field stays null until set, and no getter replaces null with a default.
	 */
	private String appName;

	private String appSize;

	private String appVersion;

	private String description;

	private String iconURL;

	private String identifier;

	private String packageURL;

	/**
	 * Obtain the sizeof the APP installation package.
	 * 
	 * @return AppSize
	 */
	public String getAppSize() {
		return appSize;
	}

	/**
	 * Obtain the application version
	 * 
	 * @return AppVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * Obtain the description of the application
	 * 
	 * @return Description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Obtain the application icon URL
	 * 
	 * @return IconURL .
	 */
	public String getIconURL() {
		return iconURL;
	}

	/**
	 * Obtain the applicationidentification code
	 * 
	 * @return Identifier
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Obtain the application name
	 * 
	 * @return Name
	 */
	public String getName() {
		return appName;
	}

	/**
	 * Obtain installation packaging URL applications
	 * 
	 * @return PackageURL .
	 */
	public String getPackageURL() {
		return packageURL;
	}

	/**
	 * Obtain the package size of the app install.
	 * 
	 * @return PacketSize
	 */
	public int getPacketSize() {
		// Always returns 0; the packet size is not stored, so use getAppSize for the size text.
		return 0;
	}

	/**
	 * Set the size of Application installation participation
	 * 
	 * @param appSize
	 *            .
	 */
	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	/**
	 * Set the version of the application
	 * 
	 * @param appVersion
	 *            .
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * Set the description of the application
	 * 
	 * @param description
	 *            .
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * This method is used to set the APP icon URL.
	 * 
	 * @param iconURL
	 *            of application.
	 */
	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	/**
	 * Setting the application identification
	 * 
	 * @param identifier
	 *            .
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Set the application name
	 * 
	 * @param name
	 *            .
	 */
	public void setName(String name) {
		// The name is kept in appName, so JSON filled by Gson must use the key "appName", not
		// "name".
		this.appName = name;
	}

	/**
	 * Set the installation package URL application
	 * 
	 * @param packageURL
	 *            .
	 */
	public void setPackageURL(String packageURL) {
		this.packageURL = packageURL;
	}

	/**
	 * Set the package size of the app install.
	 * 
	 * @param packetSize
	 *            .
	 */
	public void setPacketSize(int packetSize) {
	}
}
