package com.huawei.anyoffice.sdk.network;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;

/**
 * Singleton front for the native network status layer; status values match NET_STATUS_OFFLINE,
 * NET_STATUS_ONLINE and NET_STATUS_CONNECTING.
 */
public class NetStatusManager
{
    // NetStatus: with no Net
    public static final int NET_STATUS_OFFLINE = 0;
    
    // NetStatus: with Net
    public static final int NET_STATUS_ONLINE = 1;
    
    // NetStatus: Net Connecting
    public static final int NET_STATUS_CONNECTING = 2;
    
    private static NetStatusManager instance;
    
    // NetChangeCallback
    private NetChangeCallback callback = null;
    
    private NetStatusManager()
    {
        
    }
    
    /**
     * getInstance
     * @return NetStatusManager
     */
    public static NetStatusManager getInstance()
    {
        // Lazy creation with no locking; two threads calling at once may each build an instance.
        if (instance == null)
        {
            instance = new NetStatusManager();
        }
        
        return instance;
    }
    
    /**
     * asks native code to reconnect the tunnel if it is unavailable, once the SDK is initialized
     */
    public void detectAndSolve()
    {
        // Reconnect is only requested after SDK init has completed; before that the call is a
        // no-op.
        if (true == SDKContext.getInstance().sdkInitComplete())
        {
            nativeTunnelReconnectIfUnavailable();
        }
    }
    
    /**
     * get network status
     * @return int    NetStatusManager：NET_STATUS_ONLINE；NET_STATUS_OFFLINE；NET_STATUS_CONNECTING
     */
    public int getNetStatus()
    {
        return nativeGetNetStatus();
    }
    
    /**
     * procNetChangeNotify
     * @param oldStatus
     * @param newStatus
     * @param errCode
     * @return always true
     */
    public boolean procNetChangeNotify(int oldStatus, int newStatus, int errCode)
    {
        // Invoked with the old and new status plus an error code; the result is always true.
        Log.i("SDK", "net change notify: old=" + oldStatus + ", new=" + newStatus + ", errCode=" + errCode);
        
        // Call NetChangeCallback
        if (null != callback)
        {
            callback.onNetChanged(oldStatus, newStatus, errCode);
        }
        
        return true;
    }
    
    /**
     * setNetChangeCallback
     * @param callback
     */
    public void setNetChangeCallback(NetChangeCallback callback)
    {
        this.callback = callback;
        // The Java callback is stored before native registration, so a notification arriving right
        // after registration already finds it.
        nativeSetNetChangeCallback();
    }
    
    private native int nativeGetNetStatus();
    
    private native void nativeSetNetChangeCallback();
    
    private native void nativeTunnelReconnectIfUnavailable();
}
