/*
 * Shows a notice dialog when a notice broadcast carries a notice id newer than the one last
 * stored. The payload is JSON in the "result_content" extra, with fields under "noticeInfo". The
 * last id is kept in private preferences shared by all instances through a static field, and
 * onLogout resets it so the next notice is shown again.
 */
package cn.drasalio.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.MidConstants;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class NoticeReceiver extends BroadcastReceiver {

    private static final String TAG = "NoticeReceiver";
    private static final String PREF_NAME = "notice_config";
    private static final String KEY_NOTICE_ID = "notice_id";
    /**
     * Static and assigned by the constructor, so onLogout can only reset the id once a receiver
     * has been created.
     */
    private static SharedPreferences mSharedPreferences = null;

    public NoticeReceiver(){
        mSharedPreferences = BasicApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores every broadcast except the notice action.
        if (!MidConstants.NOTIFY_ACTION_NOTICE.equals(intent.getAction())) {
            return;
        }
        String resultContent = intent.getStringExtra("result_content");
        if (TextUtils.isEmpty(resultContent)) {
            return;
        }
        try {
            JSONObject jsRoot = JSON.parseObject(resultContent);
            JSONObject jsNoticeInfo = jsRoot.getJSONObject("noticeInfo");
            if(jsNoticeInfo == null || jsNoticeInfo.isEmpty()){
                return;
            }
            // Comparing ids: if 5 is stored and 7 arrives, the dialog is shown and 7 is stored; if
            // 3 arrives, nothing is shown and 3 is stored, which lowers the stored id.
            long newId = jsNoticeInfo.getLong("noticeid");
            // Defaults to 0 when nothing has been stored yet.
            long oldId = mSharedPreferences.getLong(KEY_NOTICE_ID, 0);
            if (newId > oldId) {
                showNotification(context, newId, jsNoticeInfo);
            } else {
                if (mSharedPreferences != null) {
                    mSharedPreferences.edit().putLong(KEY_NOTICE_ID, newId).apply();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Saves the id before starting the dialog, so the same notice is not shown twice.
     */
    private void showNotification(Context context, long newId, JSONObject jsNoticeInfo) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putLong(KEY_NOTICE_ID, newId).apply();
        }
        String title = jsNoticeInfo.getString("title");
        String message = jsNoticeInfo.getString("content");
        String fileLink = jsNoticeInfo.getString("annex");

        Intent notifyDialog = new Intent(context, NotifyDialogActivity.class);
        notifyDialog.putExtra(NotifyDialogActivity.KEY_TITLE, title);
        notifyDialog.putExtra(NotifyDialogActivity.KEY_MESSAGE, message);
        notifyDialog.putExtra(NotifyDialogActivity.KEY_FILE_LINK, fileLink);
        // NEW_TASK is needed because the activity is started from a receiver's context, not from
        // an activity.
        notifyDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(notifyDialog);
    }

    public static void onLogout(){
        if (mSharedPreferences != null) {
            // With -1 stored, any notice id of 0 or higher counts as new after the next login.
            mSharedPreferences.edit().putLong(KEY_NOTICE_ID, -1).apply();
        }
    }

}
