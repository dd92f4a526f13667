/*
 * Integer result codes for login and authentication; LOGIN_OK and AUTH_OK share 0, while
 * LoginAgent returns LOGIN_ERR_UNKNOWN itself.
 */
package com.huawei.anyoffice.sdk.login;

public class LoginErrorCode {
	
	public static final int LOGIN_OK 			 = 0;
	public static final int AUTH_OK 			 = 0;
	/** 网络异常            **/
	public static final int LOGIN_ERR_NETWORK 		 = 1;
	/** 用户名或密码错误 **/
	public static final int LOGIN_ERR_PASSWORD 	 = 2;
	/** 客户端未认证  **/
	public static final int LOGIN_ERR_APP_NOTAUTH = 3;
	
	
	public static final int LOGIN_ERR_UNKNOWN = 273;

	
}
