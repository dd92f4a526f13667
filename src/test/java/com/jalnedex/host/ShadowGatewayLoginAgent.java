package com.jalnedex.host;

import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginErrorCode;
import com.huawei.anyoffice.sdk.login.LoginParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of LoginAgent (the VPN gateway's login, not here): not the vendor's
 * code. Nothing is stored from an earlier login (empty parameters, no user) and every gateway
 * authentication answers that the gateway cannot be reached (LOGIN_ERR_NETWORK).
 */
@Implements(LoginAgent.class)
public class ShadowGatewayLoginAgent {

    @Implementation
    protected LoginParam nativeGetLoginParam() {
        return new LoginParam();
    }

    @Implementation
    protected int nativeDoGatewayAuthentication(int autologin, LoginParam param) {
        return LoginErrorCode.LOGIN_ERR_NETWORK;
    }

    @Implementation
    protected LoginParam.UserInfo nativeGetUserInfo() {
        return null;
    }
}
