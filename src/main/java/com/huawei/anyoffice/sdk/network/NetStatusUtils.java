package com.huawei.anyoffice.sdk.network;

/**
 * Network type as the native layer is told it (NetworkReceiver); tag 999 means no network.
 */
public class NetStatusUtils
{
    /**
     * definition for net status: getTag gives the code passed to nativeSetNetStatus
     */
    public enum NetworkType {
        _other(0),
        _WIFI(1),
        _3G(2),
        _unAvailable(999);

        private int tag = 999;

        private NetworkType(int tag) {
            this.tag = tag;
        }

        public int getTag() {
            return tag;
        }
    }

    public static native void nativeSetNetStatus(int type, String ssid);
}
