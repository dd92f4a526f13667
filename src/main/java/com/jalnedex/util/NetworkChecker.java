package com.jalnedex.util;

import android.app.Activity;
import android.widget.Toast;

import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.cloud.widget.ConfirmDialog;

/**
 * Checks the network before a transfer: without a connection it tells the user and cancels, on
 * Wi-Fi it proceeds, and on a mobile connection it asks the user first.
 */
public class NetworkChecker {
    private Activity activity;
    private NetworkActionListener listener;

    public NetworkChecker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(NetworkActionListener listener) {
        this.listener = listener;
    }

    public void checkNetwork() {
        if (!BaseActivity.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.ysx_no_network_connection, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        if (BaseActivity.isWiFiEnable(activity)) {
            if (listener != null) {
                listener.onProceed();
            }
            return;
        }
        // 非WiFi网络，询问用户是否继续
        final ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.network_no_wifi),
                activity.getString(R.string.transfer_without_wifi_confirm));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                if (listener != null) {
                    listener.onProceed();
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.show();
    }
}
