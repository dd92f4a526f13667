/*
 * Stand-in for libanyofficesdk (the VPN gateway client's login library): not the vendor's code.
 * Nothing is stored from an earlier login and no gateway can be reached. Only the natives that the
 * hna plug-in's run path calls are served.
 */
#include <jni.h>

/* LoginErrorCode.LOGIN_ERR_NETWORK */
#define LOGIN_ERR_NETWORK 1

/* LoginAgent.nativeGetLoginParam: no stored parameters, an empty LoginParam. */
JNIEXPORT jobject JNICALL Java_com_huawei_anyoffice_sdk_login_LoginAgent_nativeGetLoginParam(JNIEnv *env, jobject self) {
    jclass type = (*env)->FindClass(env, "com/huawei/anyoffice/sdk/login/LoginParam");
    if (type == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, type, "<init>", "()V");
    if (init == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, type, init);
}

/* LoginAgent.nativeDoGatewayAuthentication: the gateway cannot be reached. */
JNIEXPORT jint JNICALL Java_com_huawei_anyoffice_sdk_login_LoginAgent_nativeDoGatewayAuthentication(JNIEnv *env, jobject self,
        jint autologin, jobject param) {
    return LOGIN_ERR_NETWORK;
}

/* LoginAgent.nativeGetUserInfo: no user has logged in to the gateway. */
JNIEXPORT jobject JNICALL Java_com_huawei_anyoffice_sdk_login_LoginAgent_nativeGetUserInfo(JNIEnv *env, jobject self) {
    return NULL;
}
