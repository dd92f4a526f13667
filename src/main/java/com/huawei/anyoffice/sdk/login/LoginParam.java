/*
 * Holds the settings for one login as a mutable bean: the constructor fills defaults, callers
 * change them through setters, and login code reads them back through getters. Gateway addresses,
 * connect and auto-login modes, flags, and the nested credential and single sign-on holders all
 * live on one instance, with no validation or copying. toString builds a log summary that only
 * says whether a user name and password are present, never their values.
 */
package com.huawei.anyoffice.sdk.login;

import android.annotation.SuppressLint;

import java.net.InetSocketAddress;

/**
 * 登录参数结构体
 */
@SuppressLint("NewApi")
public class LoginParam {
	/**
	 * serviceType starts as "SDK" and the other two as empty strings; the setters accept null
	 * without checking.
	 */
	private String serviceType, version, loginTitle;
	private boolean useSecureTransfer, loginBackground, authGateway, tokenEnable;
	private AutoLoginType autoLoginType;
	private ConnectType connectType;
	/**
	 * Both addresses start null, and toString prints a "null ... address" marker until a setter
	 * supplies one.
	 */
	private InetSocketAddress intranetAddress, internetAddress;
	/**
	 * userType and userInfo are public, so callers can assign them directly as well as through
	 * setuserType and setUserInfo.
	 */
	public String userType;
	public UserInfo userInfo;
	private SSOInfo ssoInfo;

	/**
	 * Secure transfer and token refresh start on, while background login and gateway
	 * authentication start off. Both mode enums start at their 999 default constants, and there
	 * are no credentials or single sign-on data.
	 */
	public LoginParam() {
		this.serviceType = "SDK";
		this.autoLoginType = AutoLoginType.auto_login_default;
		this.connectType = ConnectType.connect_type_default;
		this.userType = "";
		this.authGateway = false;
		this.loginTitle = "";
		this.useSecureTransfer = true;
		this.userInfo = null;
		this.ssoInfo = null;
		this.loginBackground = false;
		this.version = "";
		this.tokenEnable = true;
	}

	public void setuserType(String userType) {
		this.userType = userType;
	}

	/**
	 * 设置登录类型，默认为SDK
	 * 
	 * @param serviceType
	 *            登录类型
	 */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * 获取登录类型
	 * 
	 * @return 登录类型
	 */
	public String getServiceType() {
		return serviceType;
	}

	/**
	 * 设置网关版本
	 * 
	 * @param version
	 *            网关版本
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 获取网关版本
	 * 
	 * @return 网关版本
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 设置安全传输
	 * 
	 * @param useSecureTransfer
	 *            安全传输标识符
	 */
	public void setUseSecureTransfer(boolean useSecureTransfer) {
		this.useSecureTransfer = useSecureTransfer;
	}

	/**
	 * 是否设置安全传输
	 * 
	 * @return 安全传输标识符
	 */
	public boolean isUseSecureTransfer() {
		return useSecureTransfer;
	}

	/**
	 * 设置是否使用AnyOffice网关
	 * 
	 * @param authGateway
	 *            AnyOffice网关标识符
	 */
	public void setAuthGateway(boolean authGateway) {
		this.authGateway = authGateway;
	}

	/**
	 * 是否使用AnyOffice网关
	 * 
	 * @return AnyOffice网关标识符
	 */
	public boolean isAuthGateway() {
		return authGateway;
	}

	/**
	 * 设置登录标题
	 * 
	 * @param loginTitle
	 *            登录标题
	 */
	public void setLoginTitle(String loginTitle) {
		this.loginTitle = loginTitle;
	}

	/**
	 * 获取登录标题
	 * 
	 * @return 登录标题
	 */
	public String getLoginTitle() {
		return loginTitle;
	}

	/**
	 * 设置是否支持网关令牌刷新
	 * 
	 * @param tokenEnable
	 *            网关令牌刷新标识符
	 */
	public void setTokenEnable(boolean tokenEnable) {
		this.tokenEnable = tokenEnable;
	}

	/**
	 * 是否支持网关令牌刷新
	 * 
	 * @return 网关令牌刷新标识符
	 */
	public boolean getTokenEnable() {
		return tokenEnable;
	}

	/**
	 * 设置是否后台登录
	 * 
	 * @param loginBackground
	 *            后台登录标识符
	 */
	public void setLoginBackground(boolean loginBackground) {
		this.loginBackground = loginBackground;
	}

	/**
	 * 是否后台登录
	 * 
	 * @return 后台登录标识符
	 */
	public boolean isLoginBackground() {
		return loginBackground;
	}

	/**
	 * 设置登录数据
	 * 
	 * @param userInfo
	 *            登录时录入的数据
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 获取登录数据
	 * 
	 * @return 登录时录入的数据
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * 设置单点登录所需要的数据
	 * 
	 * @param ssoInfo
	 *            用于单点登录的数据
	 */
	public void setSSOInfo(SSOInfo ssoInfo) {
		this.ssoInfo = ssoInfo;
	}

	/**
	 * 获取单点登录所需要的数据
	 * 
	 * @return 用于单点登录的数据
	 */
	public SSOInfo getSSOInfo() {
		// Reads the same ssoInfo field as getSsoInfo, so the two spellings are interchangeable.
		return ssoInfo;
	}

	/**
	 * 获取单点登录所需要的数据
	 * 
	 * @return 用于单点登录的数据
	 */
	public SSOInfo getSsoInfo() {
		return ssoInfo;
	}

	/**
	 * 设置自动登录标识符,默认该值为auto_login_default
	 * 
	 * @param autoLoginType
	 *            自动登录标识符
	 */
	public void setAutoLoginType(AutoLoginType autoLoginType) {
		this.autoLoginType = autoLoginType;
	}

	/**
	 * Returns auto_login_default until setAutoLoginType is called.
	 */
	public AutoLoginType getAutoLoginType() {
		return this.autoLoginType;
	}

	/**
	 * 设置内网连接参数
	 * 
	 * @param intranetAddress
	 *            内网连接参数
	 */
	public void setIntranetAddress(InetSocketAddress intranetAddress) {
		this.intranetAddress = intranetAddress;
	}

	/**
	 * 获取内网连接参数
	 * 
	 * @return intranetAddress 内网连接参数
	 */
	public InetSocketAddress getIntranetAddress() {
		return this.intranetAddress;
	}

	/**
	 * 设置外网连接参数
	 * 
	 * @param internetAddress
	 *            外网连接参数
	 */
	public void setInternetAddress(InetSocketAddress internetAddress) {
		this.internetAddress = internetAddress;
	}

	/**
	 * 获取外网连接参数
	 * 
	 * @return 外网连接参数
	 */
	public InetSocketAddress getInternetAddress() {
		return this.internetAddress;
	}

	/**
	 * 设置链接方式，默认ConnectType.connect_type_default
	 * 
	 * @param connectType
	 *            链接方式
	 */
	public void setConnectType(ConnectType connectType) {
		this.connectType = connectType;
	}

	/**
	 * 获取链接方式
	 * 
	 * @return 链接方式
	 */
	public ConnectType getConnectType() {
		return this.connectType;
	}

	/**
	 * 登录参数转换成字符串
	 */
	@SuppressLint("NewApi")
	@Override
	public String toString() {
		// Each section ends with the ", " separator, so the next section can be appended directly.
		String str = "";
		String separator = ", ";
		str += "LoginParam : service type " + serviceType + separator;
		str += "login background " + loginBackground + separator;
		str += "auto login flag " + autoLoginType + separator;
		str += "login title " + loginTitle + separator;

		// A host and port are printed only when the address and its getHostString() are non-null.
		// For example, host gw on port 443 yields "internet address gw, port 443, ".
		if ((internetAddress != null) && (null != internetAddress.getHostString())) {
			String airString = str + "internet address " + internetAddress.getHostString();
			str = airString + separator;
			str += "port " + internetAddress.getPort() + separator;
		} else {
			str += "null internet address" + separator;
		}

		if ((intranetAddress != null) && (null != intranetAddress.getHostString())) {
			String airString = str + "intranet address " + intranetAddress.getHostString();
			str = airString + separator;
			str += "port " + intranetAddress.getPort() + separator;
		} else {
			str += "null intranet address" + separator;
		}

		// A null userInfo, a null name and an empty name all produce "does not exist"; the name
		// itself is never written into the string.
		if ((userInfo != null) && (null != userInfo.userName) && !(userInfo.userName.isEmpty())) {
			str += "user name exist" + separator;
		} else {
			str += "user name does not exist" + separator;
		}

		// The password is also reduced to exist or does not exist, so its value never reaches
		// logs.
		if ((userInfo != null) && (null != userInfo.password) && !(userInfo.password.isEmpty())) {
			str += "user password exist" + separator;
		} else {
			str += "user password does not exist" + separator;
		}

		// After the trailing ", " separator this appends " the end", leaving two spaces before the
		// end marker.
		return str + " the end";
	}

	/**
	 * 登录数据类
	 */
	public class UserInfo {
		/**
		 * 域名
		 */
		public String domain;
		/**
		 * 用户名
		 */
		public String userName, password;

		/**
		 * UserInfo is a non-static inner class, so it must be created through an existing
		 * LoginParam, as param.new UserInfo(). All three fields start empty rather than null.
		 */
		public UserInfo() {
			domain = "";
			userName = "";
			password = "";
		}
	}

	/**
	 * 单点登录参数
	 */
	public class SSOInfo {
		/**
		 * 单点登录时需要录入的ssotoken
		 */
		public String ssoToken;

		/**
		 * Like UserInfo, this needs an enclosing LoginParam instance to be created; the token
		 * starts empty.
		 */
		public SSOInfo() {
			ssoToken = "";
		};
	}

	public enum AutoLoginType {
		auto_login_enable(1),
		auto_login_disable(0),
		auto_login_default(999);
		/**
		 * The constructor always overwrites the 999 initializer, so each constant keeps the number
		 * written in its declaration.
		 */
		private int type = 999;

		private AutoLoginType(int type) {
			this.type = type;
		}

		/**
		 * Numeric code of the constant: 1 for enable, 0 for disable and 999 for default.
		 */
		public int getType() {
			return type;
		}
	}

	public enum ConnectType {
		connect_type_sdk(0),
		connect_type_anyoffice(1),
		connect_type_mtm(2),
		connect_type_e2e(3),
		connect_type_default(999);

		private int type = 999;

		private ConnectType(int type) {
			this.type = type;
		}

		/**
		 * Returns 0 for connect_type_sdk through 3 for connect_type_e2e, or 999 for the default.
		 */
		public int getType() {
			return type;
		}
	}
}
