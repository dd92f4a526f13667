/*
 * Entry screen for safebox backup: it lists backup categories and opens
 * ChooseSafeBoxBackUpActivity with the matching SafeType when a row is tapped. init runs from
 * onCreateView through refreshUIView and again from onResume. It copies the root key and user guid
 * from per-user preferences into static AppConstants fields. If either is empty it shows a toast
 * and stops; otherwise it sends message 100, and the handler prepares the user's directories,
 * deletes the share directory, reports statistics and loads the menu rows.
 */
package com.jalnedex.backup.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxMenuAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.bean.SafeBoxBackUpType;
import com.jalnedex.settings.SafeBoxBackUpTypeLoader;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.SafeboxStatistics;

import java.io.File;
import java.util.List;

public class SafeBoxBackUpActivity extends BaseActivity{

    private ListView mListView;
    private ImageButton mTopLeft;
    private TextView mTopCenter;
    private ImageButton mTopRight;
    private SafeboxMenuAdapter mAdapter;
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_left:
                    finish();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener listItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Type codes 0 to 4 map to PHOTO, VIDEO, RECORD, DOCS and FILES. Any other code still
            // starts the chooser, but with no "type" extra, so it shows an empty list.
            SafeBoxBackUpType item= mAdapter.getItem(position);
            int type=item.getType();
            Intent intent=new Intent(getBaseContext(),ChooseSafeBoxBackUpActivity.class);
            UserSafeboxUtil.SafeType safeType = null;
            switch ((type)){
                case 0:
                    safeType= UserSafeboxUtil.SafeType.PHOTO;
                    intent.putExtra("type",safeType);
                    break;
                case 1:
                    safeType=UserSafeboxUtil.SafeType.VIDEO;
                    intent.putExtra("type",safeType);
                    break;
                case 2:
                    safeType=UserSafeboxUtil.SafeType.RECORD;
                    intent.putExtra("type",safeType);
                    break;
                case 3:
                    safeType=UserSafeboxUtil.SafeType.DOCS;
                    intent.putExtra("type",safeType);
                    break;
                case 4:
                    safeType=UserSafeboxUtil.SafeType.FILES;
                    intent.putExtra("type",safeType);
                    break;
            }
            startActivity(intent);
        }
    };

    private void init() {
        SharedPreferences mPref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The preferences file for this user is named after the "chivalrous_num" value in the
        // shared "preferences" file.
        SharedPreferences mPrefs = getSharedPreferences(mPref.getString("chivalrous_num", null),
                Context.MODE_PRIVATE);
        AppConstants.rootKey = mPrefs.getString("rootkey", "");
        AppConstants.userGuid = mPrefs.getString("user_guid", "");
        // The root key is checked before the user guid, so when both are missing only the
        // key-failure toast is shown.
        if (AppConstants.rootKey == null || AppConstants.rootKey.equals("")) {
            showToast(getString(R.string.ysx_get_key_fail));
            return;
        } else if (AppConstants.userGuid == null || AppConstants.userGuid.equals("")) {
            showToast(getString(R.string.ysx_get_userid_fail));
            return;
        } else {
            // 获取UserGuid 执行获取所有文件夹操作
            mHandler.sendEmptyMessage(100);

        }
    }

    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what == 100 is handled; sendEmptyMessage carries no data, so the handler reads
            // the user guid from AppConstants.
            if (msg.what==100){
                UserSafeboxUtil.initUserDirs(AppConstants.userGuid);

                // This runs on every pass, including each onResume, so the share directory is
                // cleared every time the screen comes back.
                FileUtil2.deleteFile(new File(UserSafeboxUtil.getShareDir(AppConstants.userGuid)), false);
                SafeboxStatistics.reportSafeboxStats(getBaseContext());
                List<SafeBoxBackUpType> backUpTypes= SafeBoxBackUpTypeLoader.loadTypes(getBaseContext());
                // A null result keeps whatever rows the adapter already shows.
                if (backUpTypes!=null){
                    mAdapter.setItems(backUpTypes);
                }
            }
        }
    };


    @Override
    protected int getContentView() {
        return R.layout.activity_safebox_backup;
    }

    @Override
    protected void onCreateView(View rootView) {
        initDefault();
        initTopView();
        initUIView();
        refreshTopView();
        // On first launch init runs here and again in onResume, so message 100 is handled twice.
        refreshUIView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void refreshTopView() {
        mTopLeft.setVisibility(View.VISIBLE);
        mTopRight.setVisibility(View.GONE);
        mTopCenter.setVisibility(View.VISIBLE);
        mTopCenter.setText(R.string.ysx_ui_backup_safebox);
        mTopLeft.setOnClickListener(onClickListener);
    }

    public void initTopView() {
        mTopLeft= (ImageButton) findViewById(R.id.title_left);
        mTopCenter= (TextView) findViewById(R.id.title_center);
        mTopRight=(ImageButton)findViewById(R.id.title_right);
    }

    public void initUIView() {
        mListView= (ListView) findViewById(R.id.list_view);
        mAdapter=new SafeboxMenuAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listItemClickListener);
    }

    public void refreshUIView() {
        init();

    }

    public void initDefault() {

    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    public void refreshData() {
        // Unlike init, this skips the key and guid checks and relies on the AppConstants values
        // already set.
        mHandler.sendEmptyMessage(100);
    }
}
