package com.jalnedex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.jalnedex.R;

/**
 * Checks the connection before a transfer: on Wi-Fi the action goes on at once; on a mobile
 * network the user is asked first; without a network it is cancelled with a message.
 */
public class NetworkChecker {

	private final Activity activity;
	private NetworkActionListener listener;

	public NetworkChecker(Activity activity) {
		this.activity = activity;
	}

	public void setListener(NetworkActionListener listener) {
		this.listener = listener;
	}

	public void checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Toast.makeText(activity, R.string.ysx_no_network_connection, Toast.LENGTH_SHORT).show();
			if (listener != null) {
				listener.onCancel();
			}
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			if (listener != null) {
				listener.onProceed();
			}
		} else {
			new AlertDialog.Builder(activity)
					.setMessage(R.string.transfer_without_wifi_confirm)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (listener != null) {
								listener.onProceed();
							}
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (listener != null) {
								listener.onCancel();
							}
						}
					})
					.show();
		}
	}
}
