/*
 * Base activity for transfer screens that links task control to network state and to a
 * delete-confirmation flow. networkReceiver resumes all of the current account's tasks on Wi-Fi.
 * It pauses them on any other network, or when no network is active, and shows a toast in both of
 * those cases. Each service call passes mTransService a TransResultCallback with a numeric code (7
 * pause all, 8 resume, 9 remove), and logs and swallows any exception. showDeleteConfirm removes
 * each selected id through removeTask, and onTaskResult is the empty hook that subclasses override
 * to react to those codes.
 */
package com.jalnedex.cloud.trans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.drasalio.android.log.Log;

import com.jalnedex.R;
import com.jalnedex.cloud.widget.ConfirmDialog;
import com.jalnedex.cloud.widget.LoadingDialog;

import java.util.ArrayList;

public abstract class TransBaseActivity extends TransCoreActivity {
    private static final String baseTag = "TransBaseActivity";

    public TextView titleView;
    public ImageButton leftButton;
    public ImageButton rightButton;
    public int screenWidth;
    public LoadingDialog loadingDialog;

    /**
     * Reacts only to CONNECTIVITY_ACTION. Every branch reads the account again through
     * fetchCurrentAccount, so currentAccount is refreshed on each connectivity change.
     * TransportActivity registers this receiver once both of its services connect and unregisters
     * it in onDestroy.
     */
    protected BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectMgr =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active, and that case falls
                // to the pause branch below.
                NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();
                if (mobNetInfo != null && mobNetInfo.isAvailable()) {
                    // Wifi is available, resume everything to start.
                    if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
                        try {
                            // Any failure, including one from fetchCurrentAccount, is caught here
                            // so it cannot escape the receiver.
                            resumeAllTasks(fetchCurrentAccount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other available network type, such as mobile data, is handled like
                        // losing Wi-Fi: the user is told and all tasks are paused.
                        showToast(getString(R.string.trans_wifi_disconnect));
                        try {
                            pauseAllTasks(fetchCurrentAccount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        pauseAllTasks(fetchCurrentAccount());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showToast(getString(R.string.no_network_error));
                }
            }
        }
    };


    /**
     * Each selected id is parsed with Integer.parseInt, so a non-numeric id throws
     * NumberFormatException and ends the loop. Uses the cached currentAccount rather than fetching
     * it again. Example: selected ids "3" and "12" call removeTask(account, 3) and then
     * removeTask(account, 12).
     */
    private void removeSelectedTasks() {
        ArrayList<String> selectedIds = getSelectedIds();
        for (int i = 0; i < selectedIds.size(); i++) {
            int taskId = Integer.parseInt(selectedIds.get(i));
            removeTask(currentAccount, taskId);
        }
    }


    public void showDeleteConfirm() {
        final ConfirmDialog dialog = new ConfirmDialog(TransBaseActivity.this,
                getString(R.string.delete_file), getString(R.string.delete_file_confirm_msg));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                // Mode is not reset here; each removeTask sends code 9, which
                // TransportActivity.onTaskResult answers by returning to Model.NORMAL.
                removeSelectedTasks();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                // Cancelling leaves multi-select; in TransportActivity, setMode also clears the
                // selection and hides the action bars.
                setMode(Model.NORMAL);
            }
        });
        dialog.show();
    }

    /**
     * Empty hook for the codes given to TransResultCallback; TransportActivity overrides it.
     */
    public void onTaskResult(int type) {

    }


    public void pauseAllTasks(String account) {
        try {
            // Code 7 is one of the codes (7, 8, 9) that TransportActivity.onTaskResult handles by
            // refreshing its adapters.
            TransResultCallback callback = new TransResultCallback(this, 7);
            mTransService.pauseAllTask(account, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(baseTag, "doRemoveTask failed " + e);
        }
    }


    public void removeTask(String account,int taskId) {
        try {
            // Code 9 marks a removal result; one callback is created for each removed task.
            TransResultCallback callback = new TransResultCallback(this, 9);
            mTransService.removeTask(account, taskId, false, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(baseTag, "doRemoveTask failed " + e);
        }
    }

    public void resumeAllTasks(String account) {
        try {
            // Code 8 is shared with resumeTask, so the two results cannot be told apart by code.
            TransResultCallback callback = new TransResultCallback(this, 8);
            mTransService.resumeAllTask(account,callback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(baseTag, "doRemoveTask failed " + e);
        }
    }

    public void resumeTask(String account,int taskId) {
        try {
            TransResultCallback callback = new TransResultCallback(this, 8);
            mTransService.resumeTask(account,taskId, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(baseTag, "doRemoveTask failed " + e);
        }
    }
}
