/*
 * Shows the personal center, a screen of entry cells that each open a feature screen through
 * onClick. Visibility comes from the "OwnerCloud" section of FunctionConfig, plus SDK feature
 * checks for messages, favorites and announcements. When the transfer cell is visible, a callback
 * registered with TransDBContentObserver keeps its badge showing the task count, and onDestroy
 * removes that callback. Back exits the app and the left action bar item is hidden.
 */
package cn.drasalio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import cn.drasalio.android.basic.Action;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.config.FunctionConfig;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.offline.OffLineFileActivity;
import cn.drasalio.android.transport.TransDBContentObserver;
import cn.drasalio.android.transport.TransportActivity;
import cn.drasalio.android.upgrade.UpGradeInfoActivity;
import cn.drasalio.android.util.ScWebUtil;
import cn.drasalio.backup.PhoneCenterActivity;
import cn.drasalio.favorite.FavoriteBrowserActivity;
import cn.drasalio.feature.Features;
import cn.drasalio.message.MessageCenterOnWebActivity;
import cn.drasalio.note.NoteListActivity;
import cn.drasalio.sdk.CloudhuaSDK;
import cn.drasalio.share.ShareManagerActivity;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.BasicCell;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.R;

public class OwnerCloudActivity extends BasicActivity {

    private final static String TAG = "OwnerCloudActivity";

    @Override
    public int getNeedServiceType() {
        return 0;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_owner;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int index) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // This screen acts as a top-level page, so back leaves the app instead of returning to an
        // earlier activity.
        this.appExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUIBar();
        initUIView();
    }

    private void initUIBar() {
        ActionBar bar = getSuActionBar();
        bar.setLeftActionBarVisiable(View.GONE);
        bar.setTitle(getString(R.string.home_owner));
    }

    private void initUIView() {
        View btnOfflineFile = findViewById(R.id.btn_offline_file);
        View btnVersionInfo = findViewById(R.id.btn_version_info);
        View btnSetCenter = findViewById(R.id.btn_set_center);
        View btnPhoneCenter = findViewById(R.id.btn_phone_center);
        View btnNoteCenter = findViewById(R.id.btn_note_center);
        View btnShareCenter = findViewById(R.id.btn_share_center);
        View btnTransManager = findViewById(R.id.btn_trans_manager);
        View btnMessageCenter = findViewById(R.id.btn_message_center);
        View btnMyFavorite = findViewById(R.id.btn_my_favorite);
        View btnAnnounceCenter = findViewById(R.id.btn_announcement_center);

        try {
            // Each boolean is read with getBooleanValue, so a missing key gives false and hides
            // that cell.
            JSONObject config = FunctionConfig.getConfig().getJSONObject("OwnerCloud");
            btnOfflineFile.setVisibility(config.getBooleanValue("OfflineFile") ? View.VISIBLE : View.GONE);
            btnVersionInfo.setVisibility(config.getBooleanValue("VersionInfo") ? View.VISIBLE : View.GONE);
            btnSetCenter.setVisibility(config.getBooleanValue("SetCenter") ? View.VISIBLE : View.GONE);
            btnPhoneCenter.setVisibility(config.getBooleanValue("PhoneCenter") ? View.VISIBLE : View.GONE);
            btnNoteCenter.setVisibility(config.getBooleanValue("NoteCenter") ? View.VISIBLE : View.GONE);
            btnShareCenter.setVisibility(config.getBooleanValue("ShareCenter") ? View.VISIBLE : View.GONE);
            btnTransManager.setVisibility(config.getBooleanValue("TransManager") ? View.VISIBLE : View.GONE);

            // These three cells depend on server-side feature support rather than on the local
            // function config.
            btnMessageCenter.setVisibility(CloudhuaSDK.checkIsSupportFeatures(Features.messageCenter.name()) ? View.VISIBLE : View.GONE);
            btnMyFavorite.setVisibility(CloudhuaSDK.checkIsSupportFeatures(Features.favorites.name()) ? View.VISIBLE : View.GONE);
            btnAnnounceCenter.setVisibility(CloudhuaSDK.checkIsSupportFeatures(Features.notice.name()) ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
            btnMessageCenter.setVisibility(View.GONE);
            btnMyFavorite.setVisibility(View.GONE);
            Log.e(TAG, getString(R.string.load_function_config_error));
            e.printStackTrace();
        }

        // The badge callback is registered only when the transfer cell is shown, so a hidden cell
        // gets no count updates.
        if (btnTransManager.getVisibility() == View.VISIBLE)
            registerContentObserver();
    }

    /**
     * Picks the target activity from the clicked cell's id. The two web entries build a page URL
     * from the current host plus a fixed path, pass it through buildHttpGetUrl with no parameters,
     * and send it in the "page_url" extra.
     */
    public void onClick(View view) {

        Intent intent = new Intent();
        if (view.getId() == R.id.btn_set_center) {
            intent.setClass(OwnerCloudActivity.this, SettingActivity.class);
        } else if (view.getId() == R.id.btn_version_info) {
            intent.setClass(OwnerCloudActivity.this, UpGradeInfoActivity.class);
        } else if (view.getId() == R.id.btn_offline_file) {
            intent.setClass(OwnerCloudActivity.this, OffLineFileActivity.class);
        } else if (view.getId() == R.id.btn_phone_center) {
            intent.setClass(OwnerCloudActivity.this, PhoneCenterActivity.class);
        } else if (view.getId() == R.id.btn_message_center) {
            intent.setClass(OwnerCloudActivity.this, MessageCenterOnWebActivity.class);
            String url = ScWebUtil.getCurrentHost(this);
            url += "/web/wap/message.html";
            url = ScWebUtil.buildHttpGetUrl(url, null);
            intent.putExtra("page_url", url);
        } else if (view.getId() == R.id.btn_my_favorite) {
            intent.setClass(OwnerCloudActivity.this, FavoriteBrowserActivity.class);
        } else if (view.getId() == R.id.btn_share_center) {
            intent.setClass(OwnerCloudActivity.this, ShareManagerActivity.class);
        } else if (view.getId() == R.id.btn_note_center) {
            intent.setClass(OwnerCloudActivity.this, NoteListActivity.class);
        } else if (view.getId() == R.id.btn_trans_manager) {
            intent.setClass(OwnerCloudActivity.this, TransportActivity.class);
        } else if (view.getId() == R.id.btn_announcement_center) {
            intent.setClass(OwnerCloudActivity.this, SimpleWebActivity.class);
            String url = ScWebUtil.getCurrentHost(this);
            url += "/web/plugins/notice/mobile/message.html";
            url = ScWebUtil.buildHttpGetUrl(url, null);
            intent.putExtra("page_url", url);
            // The announcement page is opened without the web activity's title.
            intent.putExtra(SimpleWebActivity.KEY_NEED_TITLE, false);
        }

        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        try {
            // Removes the badge callback so the observer no longer updates views of this destroyed
            // activity.
            TransDBContentObserver.getInstance().removeCallback(mTransCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private Action<Integer> mTransCallback = new Action<Integer>() {
        @Override
        public void onDone(Integer count) {
            BasicCell transManager = (BasicCell) findViewById(R.id.btn_trans_manager);

            // Counts above 99 show the more_task text; for example 150 shows that text, while 7
            // shows "7".
            String badge = count > 99 ? getString(R.string.more_task) : String.valueOf(count);
            transManager.setBadge(badge);
        }
    };

    private void registerContentObserver() {
        try {
            TransDBContentObserver.getInstance().addCallback(mTransCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
