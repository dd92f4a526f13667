/*
 * Process-wide singleton that drives login through native code. doGatewayAuthenticationSync merges
 * caller-supplied LoginParam values into the param read from native, runs native gateway
 * authentication, and when that does not settle the result starts LoginAuthActivity and blocks on
 * a lock until notifySendMessage is called. loginSync chains that with a background app-policy
 * fetch. Certificates and private keys are loaded from PKCS12 bytes and a password, both supplied
 * by native calls. It also holds the cached Wi-Fi MAC address used by MWifiManager, custom setting
 * entries and a display version string.
 */
package com.huawei.anyoffice.sdk.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.anyoffice.sdk.CommonErrorCode;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.ui.LoginAuthActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

public class LoginAgent {

	private static LoginAgent instance;
	private static final int ENUM_SECURE_TRANSFER_DISABLE = 0;
	private static final int ENUM_SECURE_TRANSFER_ENABLE = 1;
	private boolean hasLogin = false;
	private boolean tunnelCreated = false;
	private boolean appAuthenticated = false;
	/**
	 * Replaced with the native param at each gateway authentication, then merged with caller
	 * input; set to null after a failed background authentication.
	 */
	private LoginParam loginParam = null;

	private HashMap<String, String> customSettingView = null;
	/**
	 * Null until set; MWifiManager treats null as "not cached yet".
	 */
	public String wifi_mac_id = null;
	
	private static final int ERROR_CODE_NO_USER_CONFIG = -3006;
	private static final int ERROR_CODE_NO_GATEWAY_CONFIG = -3007;

	/**
	 * Monitor shared by the wait in doGatewayAuthenticationSync and notifySendMessage.
	 */
	private Object notify = new Object();
	private String version = "";
	
	private static String LOGTAG = "LoginAgent";
	

	private LoginAgent() {
	}

	public static LoginAgent getInstance() {
		if (null == instance) {
			synchronized (LoginAgent.class) {
				// The second check under the class lock stops a thread that waited on the lock
				// from creating a second instance.
				if (null == instance) {
					instance = new LoginAgent();
				}
			}
		}

		return instance;
	}
	
    /**
     * Returns null when native code supplies no certificate bytes; otherwise the bytes are loaded
     * as a PKCS12 store with the native password. getCertificate and getPrivateKey each call this,
     * so each loads the store anew.
     */
    private KeyStore getKeyStore(String certName)
    		throws IOException, KeyStoreException, NoSuchAlgorithmException,
			CertificateException
	{
    	KeyStore keyStore = null;
    	byte[] certp12Data = nativeGetCertificate(certName);    	
        if(null != certp12Data)
        {
        	//存在证书
        	InputStream inputStream = new ByteArrayInputStream(certp12Data);
        	char[] p12Passwd = nativeGetP12Password().toCharArray();
        	keyStore = KeyStore.getInstance("PKCS12");
        	keyStore.load(inputStream, p12Passwd);
        	inputStream.close();
        
        }
		return keyStore;
	}
	
    /**
     * Merges non-empty caller values into loginParam field by field; getHostString, used for the
     * address checks, needs API 19. Always returns true.
     */
    @TargetApi(19)
	private boolean updateLoginParam(LoginParam inputparam)
    {
    	// Creating loginParam first means it is non-null afterwards, even when the input is null
    	// and nothing is merged.
    	if(loginParam == null)
    	    loginParam = new LoginParam();  	
    	if (inputparam == null)
    	    return true;
    	
    	//update ip address
    	InetSocketAddress internetaddr = inputparam.getInternetAddress();
    	InetSocketAddress intranetaddr= inputparam.getIntranetAddress();
    	// An address replaces the stored one only when it carries a non-empty host string.
    	if(null != internetaddr && ! TextUtils.isEmpty(internetaddr.getHostString() ))
    	{
    		loginParam.setInternetAddress(internetaddr);
    	}
    	if(null != intranetaddr && ! TextUtils.isEmpty(intranetaddr.getHostString()) )
    	{
    		loginParam.setIntranetAddress(intranetaddr);
    	}

		// when userinfo not null and names is diff
		if (inputparam.getUserInfo() != null
				&& inputparam.getUserInfo().userName != null
				&& !inputparam.getUserInfo().userName.isEmpty()
				&& loginParam.getUserInfo() != null
				&& loginParam.getUserInfo().userName != null
				&& !loginParam.getUserInfo().userName.isEmpty()
				&& !inputparam.getUserInfo().userName
						.equals(loginParam.getUserInfo().userName)) {
			// Reached only when both sides hold non-empty, different user names: stored "a" and
			// input "b" replaces the whole UserInfo and clears SSOInfo, so a stored SSO session is
			// not kept with the new user.
			Log.i("LoginParam",
					"LoginAgent -> updateloginparam diff username");
			loginParam.setSSOInfo(null);
			loginParam.setUserInfo(inputparam.getUserInfo());
		} else if (inputparam.getUserInfo() != null
				&& loginParam.getUserInfo() != null) {
			// Same or missing name: only non-empty input fields overwrite, so input with an empty
			// name and password "x" keeps the stored name and updates the password.
			if (!TextUtils.isEmpty(inputparam.getUserInfo().userName))
				loginParam.getUserInfo().userName = inputparam.getUserInfo().userName;
			if (!TextUtils.isEmpty(inputparam.getUserInfo().domain))
				loginParam.getUserInfo().domain = inputparam.getUserInfo().domain;
			if (!TextUtils.isEmpty(inputparam.getUserInfo().password))
				loginParam.getUserInfo().password = inputparam.getUserInfo().password;

			Log.i("LoginParam",
					"LoginAgent -> updateloginparam combine"
							+ loginParam.toString());
		} else if (inputparam.getUserInfo() != null
				&& loginParam.getUserInfo() == null) {
			// With no stored user info, the input object is adopted whole.
			loginParam.setUserInfo(inputparam.getUserInfo());
		}

		// Token enable, background and auth-gateway flags are copied unconditionally, unlike the
		// emptiness-guarded fields.
		loginParam.setTokenEnable(inputparam.getTokenEnable());

		if (!TextUtils.isEmpty(inputparam.userType)) {
			loginParam.userType = inputparam.userType;
		}

		//update serviceType
		if (inputparam.getServiceType()!= null && !"".equals(inputparam.getServiceType()))
		{
			loginParam.setServiceType(inputparam.getServiceType());
		}
		//ssoInfo
		if(inputparam.getSSOInfo() != null && inputparam.getSSOInfo().ssoToken != null && !inputparam.getSSOInfo().ssoToken.isEmpty())
		{
			loginParam.setSSOInfo(inputparam.getSSOInfo());
		}
		
		// The input's auto-login type is copied only when it is not the default type.
		if(LoginParam.AutoLoginType.auto_login_default.getType() != inputparam.getAutoLoginType().getType()){
			//update AutoLoginType
			loginParam.setAutoLoginType(inputparam.getAutoLoginType());
		}
		
		//update loginTitle
		if(inputparam.getLoginTitle() != null && !inputparam.getLoginTitle().isEmpty()){
			loginParam.setLoginTitle(inputparam.getLoginTitle());
		}
		
		loginParam.setLoginBackground(inputparam.isLoginBackground());
		
		loginParam.setAuthGateway(inputparam.isAuthGateway());
		
		return true;
	}
	
	
	/**
	 * The map is created on first use; adding the same settingText again replaces its class name.
	 */
	public boolean addCustomSetting(String settingText, String className)
	{
		
		if (customSettingView == null)
		{
			customSettingView = new HashMap<String, String>();
		}
		customSettingView.put(settingText, className);
		return true;
	}
	
	public void clearSSOSession()
  {
    nativeClearSSOSession();
  }
	
	public void clearTicket()
  {
    nativeClearTicket();
  }
	
	public int doAppAuthentication()
	{
    return nativeDoAppAuthenticationWithoutParam();
	}
	
	@SuppressLint({"NewApi"})
  @TargetApi(19)
	public int doAppAuthentication(InetSocketAddress gateway_addr, InetSocketAddress auth_addr)
	{
		String gateway_hostsring = null;
		int gateway_port = 0;
		String auth_hostsring = null;
		int auth_port = 0;
		if (gateway_addr != null) {
			gateway_hostsring = gateway_addr.getHostString();
			gateway_port = gateway_addr.getPort();

		}
		if (auth_addr != null) {
			auth_hostsring = auth_addr.getHostString();
			auth_port = auth_addr.getPort();

		}
		return nativeDoAppAuthentication(gateway_hostsring, gateway_port,
				auth_hostsring, auth_port);
	}
	
	
	/**
	 * Blocks the calling thread when the login screen is shown, until notifySendMessage runs or
	 * the thread is interrupted.
	 */
	public int doGatewayAuthenticationSync(Context context, LoginParam inputParam)
	{
	    if (inputParam != null)
	      Log.e(this.LOGTAG, "[force print] do gateway authentication with input param " + inputParam.toString());
	    else {
	      Log.e(this.LOGTAG, "[force print] do gateway authentication without input param");
	    }

	    // Any param from an earlier call is discarded; the native param is the base for merging
	    // the caller's input.
	    this.loginParam = nativeGetLoginParam();

	    if (this.loginParam != null) {
	      Log.e(this.LOGTAG, "[force print] get native login param " + this.loginParam.toString());
	    }
	    
	    updateLoginParam(inputParam);

	    if (this.loginParam != null) {
	      Log.e(this.LOGTAG, "[force print] after update gateway authentication with param " + this.loginParam.toString());
	    }
	   
	    if (this.loginParam == null)
	    {
	      return LoginErrorCode.LOGIN_ERR_UNKNOWN;
	    }

	    // Stays 0 when the native step is skipped, so the login screen then receives iRet 0.
	    int ret = 0;
	    
	    // Native authentication is skipped only when not in background mode and auto-login is
	    // disabled; with background off and auto-login on, a native result of 2
	    // (LOGIN_ERR_PASSWORD) falls through to the login screen.
	    if (!((true != this.loginParam.isLoginBackground()) && (LoginParam.AutoLoginType.auto_login_disable.getType() == this.loginParam.getAutoLoginType().getType())))
	    {
	  	  Log.i(LOGTAG, "do native gateway authentication with param " + this.loginParam.toString());
		  // The auto-login type is read from the merged param.
		  ret = nativeDoGatewayAuthentication(this.loginParam.getAutoLoginType().getType(),this.loginParam);
		  // In background mode even a failure returns at once without UI; success reloads the
		  // param from native, failure clears it.
		  if(0 == ret || true == this.loginParam.isLoginBackground() )
		  {
			  if(ret == 0)
			  {
				  this.loginParam = nativeGetLoginParam();
			  }else{
				  this.loginParam = null;
			  }
		      // return if success or in background mode
		      Log.e(this.LOGTAG, "do native gateway authentication with ret " + ret);
		      return ret;
		  }
	    }

	    Log.i(this.LOGTAG, "[force print] do gateway auth , begin to start activity");

	    synchronized (this.notify)
	    {
	      Intent intent = new Intent(context, LoginAuthActivity.class);
	      // Hands the native result, or 0 when it was skipped, to the login screen.
	      intent.putExtra("iRet", ret);
	      // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
	      if (!(context instanceof Activity))
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      context.startActivity(intent);

	      Log.i(this.LOGTAG, "do gateway auth , notify finish");
	      try
	      {
	        // Waits without a loop or timeout. The lock is held from starting the login screen
	        // until this wait begins, so its notify cannot arrive earlier.
	        this.notify.wait();
	      } catch (InterruptedException e) {
	        Log.i(this.LOGTAG, "doGatewayAuthenticationSync() InterruptedException");
	        // Restores the interrupt flag so code further up can still see it.
	        Thread.currentThread().interrupt();
	        return LoginErrorCode.LOGIN_ERR_UNKNOWN;
	      }

	      // Returns 0 after the wait ends, whatever the login screen's outcome was.
	      return 0;
	    }
	}
	
	public String getAppPolicySync()
	{
	    // Uses secure transfer by default.
	    return nativeGetAppPolicy(true);
	}
	
	public String getAppPolicySync(boolean isUseSecureTransfer){
		return nativeGetAppPolicy(isUseSecureTransfer);
	}
	
	public X509Certificate getCertificate(String certName)
    throws IOException, KeyStoreException, NoSuchAlgorithmException,
    CertificateException
	{
	    X509Certificate certificate = null;

	    KeyStore keyStore = getKeyStore(certName);
	    if (keyStore == null)
	      return null;
	    
	    // Only the first alias in the store is used.
	    Enumeration aliases = keyStore.aliases();
	    Object alias = null;
	    if(aliases.hasMoreElements())
	        alias = aliases.nextElement();
	    certificate = (X509Certificate)keyStore.getCertificate((String)alias);
	
	    return certificate;
	}
	
	public HashMap<String, String> getCustomSettingView()
	{		
		return customSettingView;
	}
	
	public String getDisplayVersion()
	{
		return version;
	}
	
	public String getEmailAddress()
	{
	   return nativeGetEmailAddress();
	}
	
	public native int nativeDoGatewayAuthentication(int autologin, LoginParam paramLoginParam);

	private native String nativeGetAppPolicy(boolean isUseSecureTransfer);

	private native byte[] nativeGetCertificate(String paramString);

	private native String nativeGetEmailAddress();

	public native LoginParam nativeGetLoginParam();

	private native String nativeGetP12Password();

	private native LoginParam.SSOInfo nativeGetSSOInfo();

	private native String nativeGetServiceTicket();

	private native LoginParam.UserInfo nativeGetUserInfo();

	public native int nativeLoginWithoutGatewayAuthentication(String username);

	private native void nativeClearSSOSession();

	private native void nativeClearTicket();

	private native int nativeDoAppAuthentication(String gateway_hostsring,
    int gateway_port,
    String auth_hostsring,
    int auth_port);

	private native int nativeDoAppAuthenticationWithoutParam();

	private native int nativeSetTicket(String paramString);
	

	/**
	 * Wakes one thread waiting in doGatewayAuthenticationSync; with no thread waiting, the call
	 * has no effect.
	 */
	public void notifySendMessage()
	{
		synchronized (notify) {

			notify.notify();

		}
	}

	/**
	 * Uses the first alias, and the store password fetched again from native code doubles as the
	 * key password.
	 */
	public PrivateKey getPrivateKey(String certName)
    throws IOException, KeyStoreException, NoSuchAlgorithmException,
    UnrecoverableKeyException, CertificateException
	{
	    KeyStore keyStore = getKeyStore(certName);
	    if (keyStore == null)
	      return null;
	    String alias = null;
	    Enumeration aliases = keyStore.aliases();
	    if (aliases.hasMoreElements())
	      alias = (String)aliases.nextElement();
	    String password = nativeGetP12Password();
	    return (PrivateKey)keyStore.getKey(alias, password.toCharArray());
	}
	
	public LoginParam getLoginParam()
	{		
		return loginParam;
	}
	
	public LoginParam.SSOInfo getSSOInfo()
	{
	  return nativeGetSSOInfo();
	}
	
	public String getServiceTicket()
	{
		return nativeGetServiceTicket();
	}
	
	public LoginParam.UserInfo getUserInfo()
	{
        return nativeGetUserInfo();
	}
	
    public String getWifi_mac_id() {
		return wifi_mac_id;
	}

	/**
	 * A null inputParam defaults to secure transfer. Any gateway error is returned unchanged; on
	 * success the app policy is fetched on a new thread, its result discarded, and LOGIN_OK
	 * returned without waiting for that thread.
	 */
	public int loginSync(Context context, LoginParam inputParam) {		
		
		final boolean isUseSSl = (null == inputParam) ? true
				: inputParam.isUseSecureTransfer();

		int doGatewayAuthenticationResult = doGatewayAuthenticationSync(
				context, inputParam);
		
		if(doGatewayAuthenticationResult != LoginErrorCode.LOGIN_OK)
			return doGatewayAuthenticationResult;

		new Thread()
		{
			public void run() {

				try {
					getAppPolicySync(isUseSSl==true);							
					return;
				} catch (UserNotAuthenticatedException e) {
				}
			}
		}.start();
	

		return LoginErrorCode.LOGIN_OK;
	}
	
	public boolean loginWithoutAuth(Context context , LoginParam.UserInfo userInfo)
	{
		Log.d(this.LOGTAG, "Begin to login without gateway authentication");
		// A null userInfo throws here.
		int ret = nativeLoginWithoutGatewayAuthentication(userInfo.userName);
		if (ret != LoginErrorCode.LOGIN_OK) {
			Log.e(this.LOGTAG, "Failed to login without gateway authentication, error code " + ret);
			return false;
		}
		
		Log.d(this.LOGTAG, "Finish logining without gateway authentication");
		return true;
	}
	
	
	@SuppressWarnings("deprecation")
	public void setChMsgByErrorCode(HashMap<Integer, String> data)
	{
		//设置错误码对应的中文描述
		CommonErrorCode.getInstance().setChMsgByErrorCode(data);
	}
	
	public void setDisplayVersion(String displayVersion)
	{
		version = displayVersion;
	}
	
	@SuppressWarnings("deprecation")
	public void setEnMsgByErrorCode(HashMap<Integer, String> data)
	{
		//设置错误码对应的英文描述
		CommonErrorCode.getInstance().setEnMsgByErrorCode(data);
	}
	
	public boolean setTicket(String ticket)
	{
		// True only when native code returns 0.
		return nativeSetTicket(ticket)==0;
	}
	
	public void setWifi_mac_id(String mac_id) {
		this.wifi_mac_id = mac_id;
	}

}
