/*
 * Defines the callback that receives a platform's name and the user data it returned after a
 * successful authorization.
 */
package com.jalnedex.activity.LoginAndRegister.thirdparty;

import java.util.HashMap;

public interface LoginResultListener {
	/**
	 * @param platform
	 *            平台名
	 * @param res
	 *            平台返回的用户信息
	 */
	public boolean onLoginResult(String platform, HashMap<String, Object> res);
}
