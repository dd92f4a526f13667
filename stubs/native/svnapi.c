/*
 * Stand-in for libsvnapi (the VPN gateway client's tunnel library): not the vendor's code. There is
 * no gateway here: the local work environment sets up, the tunnel is offline and never changes.
 * Only the natives that the hna plug-in's run path calls are served.
 */
#include <jni.h>

/* com.huawei.anyoffice.sdk.SDKContext.nativeInitEnv: the local environment sets up (0). */
JNIEXPORT jint JNICALL Java_com_huawei_anyoffice_sdk_SDKContext_nativeInitEnv(JNIEnv *env, jclass c,
        jstring userName, jstring workPath, jstring packageName) {
    return 0;
}

/* com.huawei.anyoffice.sdk.network.NetStatusManager: NET_STATUS_OFFLINE (0). */
JNIEXPORT jint JNICALL Java_com_huawei_anyoffice_sdk_network_NetStatusManager_nativeGetNetStatus(JNIEnv *env, jobject self) {
    return 0;
}

/* No tunnel, so no change is ever reported. */
JNIEXPORT void JNICALL Java_com_huawei_anyoffice_sdk_network_NetStatusManager_nativeSetNetChangeCallback(JNIEnv *env, jobject self) {
}

/* No tunnel to reconnect. */
JNIEXPORT void JNICALL Java_com_huawei_anyoffice_sdk_network_NetStatusManager_nativeTunnelReconnectIfUnavailable(JNIEnv *env, jobject self) {
}
