/*
 * Reacts to connectivity broadcasts by sorting the current link into wifi, mobile or unavailable,
 * then reporting it to the UI handler and to native code through NetStatusUtils. When that check
 * returns the tag 999, onReceive starts a CheckNetWorkThread. That thread re-checks every 30
 * seconds without notifying anyone and exits on the first other tag. The static isThreadExist flag
 * is shared by all receivers and threads. checkNetWorkState is synchronized on its receiver, which
 * the polling thread shares with the broadcast that started it.
 */
package com.huawei.anyoffice.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.network.NetStatusUtils.NetworkType;

import java.util.Arrays;

public class NetworkReceiver extends BroadcastReceiver {
	/**
	 * Set when a polling thread begins and cleared when it ends; onReceive reads it before
	 * starting another, and run reads it again and returns at once if it is set.
	 */
	private static boolean isThreadExist = false; 
	private String LOG_TAG = "NetworkReceiver";
	
	public class CheckNetWorkThread implements Runnable
	{
		private Context context = null;
		public CheckNetWorkThread(Context context)
		{
			this.context = context;
		}
		
		/**
		 * Loops until a check returns a tag other than 999, sleeping 30000 ms before each check,
		 * so the first re-check happens 30 seconds after the broadcast.
		 */
		public void run()
		{
			if (isThreadExist == true)
			{
				return;
			}
			
			isThreadExist = true;
			
			while (true) 
			{
				boolean offLine = false;
				
				try 
				{
					Thread.sleep(30000);
				} 
				catch (InterruptedException e) 
				{
					// An interrupted sleep is only logged; the check below still runs.
					Log.e(LOG_TAG,Arrays.toString(e.getStackTrace()));
				}
				// Passes false, so this thread only reads the state and never notifies the UI
				// handler or the native layer itself.
				offLine = (999 == checkNetWorkState(this.context, false));
					
				
				if (!offLine) 
				{
					break;
				}
			}
			
			isThreadExist = false;
		}
	}
		
	/**
	 * check network state
	 * @param context send context
	 * @param isSentToUI  true:  notify the UI handler and native layer
	 *                    false: only check the state
	 * @return int   see  the "definition for net status" in netStatusUtils
	 */
	private synchronized int checkNetWorkState(Context context, boolean isSentToUI) {
		NetStatusUtils.NetworkType type = NetworkType._other;
	// default network type
		String ssid = "...";
		// Wifi SSID
		WifiManager wifim = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifim.getConnectionInfo();
		ssid = wifiInfo.getSSID();

		if (ssid == null) {
			ssid = "...";
		}

		try {
	// Get ConnectivityManager
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
	// Get NetworkInfo for each network type
			NetworkInfo mobNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			NetworkInfo bluetoothNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
			NetworkInfo dummyNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_DUMMY);
			NetworkInfo ethernetNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			NetworkInfo mobileDunNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN);
			NetworkInfo mobileHipriNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
			NetworkInfo mobileMmsNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
			NetworkInfo mobileSuplNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_SUPL);
			NetworkInfo mobileWimaxNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

			// From here the result starts as _unAvailable and is raised only by a connected wifi
			// or mobile network.
			type = NetworkType._unAvailable;

	// Check net state: wifi;mobile;bluetooth;dummy;ethernet;mobileDun;mobileHipri;mobileMms;mobileSupl;mobileWimax
			if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
				Log.e(LOG_TAG, "the network wifiNetInfo is  online");
				type = NetworkType._WIFI;
			}

			// Checked after wifi, so when both wifi and mobile report connected the result is _3G.
			if (mobNetInfo != null &&mobNetInfo.isConnected()) {
				Log.e(LOG_TAG, "the network mobNetInfo is  online");
				type = NetworkType._3G;
			}

			// Bluetooth and the remaining types below are only logged; a connection on any of them
			// leaves the type unchanged.
			if (bluetoothNetInfo != null
					&& bluetoothNetInfo.isConnected()) {
				Log.e(LOG_TAG, "the network bluetoothNetInfo is  online");
			}

			if (dummyNetInfo != null && dummyNetInfo.isConnected()) {
				Log.e(LOG_TAG, "the network dummyNetInfo is  online");
			}

			if (ethernetNetInfo != null
					&& ethernetNetInfo.isConnected()) {
				Log.e(LOG_TAG, "the network ethernetNetInfo is  online");
			}

			if (mobileDunNetInfo != null
					&& mobileDunNetInfo.isConnected()) {
				Log.e(LOG_TAG, "the network mobileDunNetInfo is  online");
			}

			if (mobileHipriNetInfo != null
					&& mobileHipriNetInfo.isConnected()) {
				Log.e(LOG_TAG, "the network mobileHipriNetInfo is  online");
			}

			if (mobileMmsNetInfo != null
					&& mobileMmsNetInfo.isConnected()) {
				Log.e(LOG_TAG, "the network mobileMmsNetInfo is  online");
			}

			if (mobileSuplNetInfo != null
					&& mobileSuplNetInfo.isConnected()) {
				Log.e(LOG_TAG, "the network MobileSuplNetInfo is  online");
			}

			if (mobileWimaxNetInfo != null
					&& mobileWimaxNetInfo.isConnected()) {
				Log.e(LOG_TAG, "the network mobileWimaxNetInfo is  online");
			}
			
			Log.d("netProber", "NetworkReceiver : The NetWork Changed!" + type);

			// Only broadcast-driven checks notify. The UI message carries the SSID and is sent
			// only when SDKContext has a handler, while the native status update runs whenever
			// isSentToUI is true.
			if (isSentToUI)
			{
				if(SDKContext.getInstance().getMessageHandler() != null)
				{
					Log.d(LOG_TAG, "sendMessageToUI NetWrok Changed");
					Message msg = new Message();
					msg.what = 2;
					msg.obj = ssid;
					SDKContext.getInstance().sdkHandlerMessage(msg);
				}
				
				NetStatusUtils.nativeSetNetStatus(type.getTag(), ssid);
			}

		} catch (UnsatisfiedLinkError e) {
			// A missing native method is logged, and the type already chosen is still returned.
			Log.e(LOG_TAG, Arrays.toString(e.getStackTrace()));
		}

		return type.getTag();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOG_TAG,  "Active : The NetWork Changed!");
		if (intent == null) {
			return;
		}
		// Notifies the UI and native layer, then starts one polling thread if the tag is 999 and
		// no polling thread is marked as running.
		int tag = checkNetWorkState(context, true);
		if (tag == 999) {
			if (!isThreadExist) 
			{
				Thread checkNetWorkThread = new Thread(new CheckNetWorkThread(context));
				checkNetWorkThread.start();
			}
		}
	}
}
