/*
 * Finds the device's Wi-Fi MAC address, preferring a value already cached in the LoginAgent
 * singleton. The constructor records whether Wi-Fi was on and takes a snapshot of the connection
 * info. getMacAddress falls back to that snapshot and then, once per instance, to rereading it,
 * turning Wi-Fi on and off again if needed. Any address found is stored back in LoginAgent, so
 * later calls from any instance return it without touching Wi-Fi.
 */
package com.huawei.anyoffice.sdk.keyspace;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;

import java.util.Locale;

public class MWifiManager
{

    public static final int ERROR = 1;
    public static final int INFO_TYPE_BSSID = 5;
    public static final int INFO_TYPE_IPADRESS = 2;
    public static final int INFO_TYPE_NETWORKID = 3;
    public static final int INFO_TYPE_SSID = 4;
    public static final int INFO_TYPE_WIFIAPENABLEST = 6;
    public static final int INFO_TYPE_WIFIENABLEST = 1;
    private static final String LOGTAG = "MDMJAVA: MWifiManager";
    public static final int OK = 0;
    public static final int RESPONSE_TYPE_DISABLEWIFI = 2;
    public static final int RESPONSE_TYPE_DISABLEWIFIAP = 4;
    public static final int RESPONSE_TYPE_ENABLEWIFI = 1;
    public static final int RESPONSE_TYPE_ENABLEWIFIAP = 3;
    /**
     * Starts as whether Wi-Fi was on at construction; getMacAddress sets it true after its one
     * reread, so false means a reread may still be tried.
     */
    private boolean isGetInfoAtWifiEnable = false;
    private WifiInfo mWifiInfo;
    private WifiManager mWifiManager;

    public MWifiManager(Context context)
    {
    	Log.i(LOGTAG, "---MWifiManager init method start!----");
        mWifiManager = null;
        mWifiInfo = null;
        isGetInfoAtWifiEnable = false;
        // The snapshot taken below is what getMacAddress tries first when nothing is cached.
        mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        isGetInfoAtWifiEnable = mWifiManager.isWifiEnabled();
        mWifiInfo = mWifiManager.getConnectionInfo();
        Log.i(LOGTAG, "---MWifiManager init method end!----");
    }

    public String getMacAddress()
    {
    	Log.i(LOGTAG, "---getMacAddress method start!----");
        
        String mac_id = LoginAgent.getInstance().getWifi_mac_id();
        if( null == mac_id )
        {
        	Log.i(LOGTAG, "---getMacAddress method: mac address null in sharedpreference");
        
            // A snapshot that already has a non-null address is used as is.
            if (mWifiInfo != null && mWifiInfo.getMacAddress() != null)
            {
                mac_id = mWifiInfo.getMacAddress();
            } else
            /*获取mac,必须先打开wifi，然后获取后立马关闭*/
            if(!isGetInfoAtWifiEnable)
            {
                // Rereads without toggling when Wi-Fi is on now, or for one manufacturer on API
                // level 16 (JELLY_BEAN); otherwise Wi-Fi is turned on, read and turned off again,
                // leaving it off as it was found.
                if(mWifiManager.isWifiEnabled()
                  || (android.os.Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")
            		   && android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.JELLY_BEAN) )
                {
                    mWifiInfo = mWifiManager.getConnectionInfo();
                } else
                {
                	Log.i(LOGTAG, "---getMacAddress method: try setWifiEnabled");
                    mWifiManager.setWifiEnabled(true);
                    mWifiInfo = mWifiManager.getConnectionInfo();
                    mWifiManager.setWifiEnabled(false);
                }
                // Set whatever the reread gave, so a second call that still finds no address
                // returns "..." at once instead of toggling Wi-Fi again.
                isGetInfoAtWifiEnable = true;
                if (mWifiInfo.getMacAddress() != null)
                {
                    mac_id = mWifiInfo.getMacAddress();
                } else
                {
                	mac_id = "...";
                }
            } else
            {
            	mac_id = "...";
            }    
            
            // Only a real address is cached; a "..." result is returned but not stored, so a later
            // call starts the lookup again.
            if(!"...".equals( mac_id))
            {
                Log.i(LOGTAG, "---getMacAddress method: add mac address to sharedpreference");
            	
            	LoginAgent.getInstance().setWifi_mac_id(mac_id);
            }
        }
        
        Log.i(LOGTAG, "---getMacAddress method end!----");
        return mac_id;
    }
}
