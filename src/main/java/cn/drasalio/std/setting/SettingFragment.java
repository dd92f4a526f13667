package cn.drasalio.std.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.drasalio.android.activity.SettingActivity;
import cn.drasalio.android.basic.BasicFragment;
import cn.drasalio.android.security.SecurityActivity;
import cn.drasalio.android.upgrade.UpdateActivity;
import cn.drasalio.android.upgrade.UpdateManager;
import cn.drasalio.android.user.UserInfo;
import cn.drasalio.android.utils.FileUtils;

import com.drasalio.client.model.UpGradeInfo;
import com.jalnedex.R;

import java.io.Serializable;

/**
 * 设置界面 (标准)
 *   用户名和空间, 本地密码, 检查更新, 下载位置, 关于, 退出
 */
public class SettingFragment extends BasicFragment {

    private SettingActivity mContext;

    /**
     * 用户名
     */
    private TextView mTextUserName;

    /**
     * 用户空间大小
     */
    private TextView mTextUserSpaceSize;

    /**
     * 下载位置
     */
    private TextView mTextDownloadPlace;

    /**
     * 本地密码
     */
    private RelativeLayout mBtnAppSecurity;

    /**
     * 检查更新
     */
    private RelativeLayout mBtnCheckUpgrade;

    /**
     * 关于
     */
    private RelativeLayout mBtnAppAbout;

    /**
     * 退出应用
     */
    private Button mBtnExitApp;

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            UserInfo userInfo = b.getParcelable("extra_user_info");
            refreshByUserInfo(userInfo, getString(R.string.load_err));
        }
    };

    /**
     * Called on UpdateManager's worker thread, so the screen work is posted to the UI thread.
     */
    private UpdateManager.IUpdateCallback mUpdateCallback = new UpdateManager.IUpdateCallback() {

        @Override
        public void onNewVersion(final UpGradeInfo info) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, UpdateActivity.class);
                    intent.putExtra(UpdateActivity.EXTRA_VERSION, (Serializable) info);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onNoVersion() {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContext.showMsgToast(getString(R.string.no_upgrade), Toast.LENGTH_SHORT);
                }
            });
        }
    };

    public View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_app_security:
                    Intent intent = new Intent(mContext, SecurityActivity.class);
                    intent.putExtra(SecurityActivity.OPEN_MODEL, SecurityActivity.MODEL_SET);
                    startActivity(intent);
                    break;
                case R.id.btn_check_upgrade:
                    mContext.doCheckUpgrade(mUpdateCallback);
                    break;
                case R.id.btn_app_about:
                    mContext.doAppAbout();
                    break;
                case R.id.exit_app:
                    mContext.doLogout();
                    break;
                default:
                    break;
            }
        }
    };

    private void initUIView(View v) {
        mTextUserName = (TextView) v.findViewById(R.id.set_username);
        mTextUserSpaceSize = (TextView) v.findViewById(R.id.user_space_used_size);
        mTextDownloadPlace = (TextView) v.findViewById(R.id.set_download_place);
        mBtnAppSecurity = (RelativeLayout) v.findViewById(R.id.btn_app_security);
        mBtnCheckUpgrade = (RelativeLayout) v.findViewById(R.id.btn_check_upgrade);
        mBtnAppAbout = (RelativeLayout) v.findViewById(R.id.btn_app_about);
        mBtnExitApp = (Button) v.findViewById(R.id.exit_app);

        mBtnAppSecurity.setOnClickListener(mClickListener);
        mBtnCheckUpgrade.setOnClickListener(mClickListener);
        mBtnAppAbout.setOnClickListener(mClickListener);
        mBtnExitApp.setOnClickListener(mClickListener);
    }

    public static Fragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    /**
     * A null userInfo keeps the "loading" name and shows showText in gray; otherwise the quota
     * colour goes green up to 50%, orange up to 80%, red up to 100%.
     */
    private void refreshByUserInfo(UserInfo userInfo, String showText) {
        String userName = getString(R.string.loading);
        String userSpace;
        long per = 0;
        if (userInfo != null) {
            userName = userInfo.getmUserName();
            if (TextUtils.isEmpty(userName)) {
                userName = mContext.getCurrentAccount();
            }
            long used = userInfo.getmQuotaUsed();
            long total = userInfo.getmQuotaTotal();
            per = Math.round((used * 100.0f) / total);
            String quotaUsed = FileUtils.convertStorage(used);
            String quotaTotal = FileUtils.convertStorage(total);
            userSpace = "(" + quotaUsed + "/" + quotaTotal + ")";
        } else {
            userSpace = showText;
        }
        mTextUserName.setText(userName);
        if (0 < per && per <= 50) {
            mTextUserSpaceSize.setTextColor(getResources().getColor(R.color.color_txt_green));
        } else if (50 < per && per <= 80) {
            mTextUserSpaceSize.setTextColor(getResources().getColor(R.color.color_txt_orange));
        } else if (80 < per && per <= 100) {
            mTextUserSpaceSize.setTextColor(getResources().getColor(R.color.color_txt_red));
        } else {
            mTextUserSpaceSize.setTextColor(getResources().getColor(R.color.color_txt_gray_subname));
        }
        mTextUserSpaceSize.setText(userSpace);
    }

    private void refreshUIView() {
        String place = getString(R.string.space_name) + "/" + mContext.getCurrentAccount();
        mTextDownloadPlace.setText(place);
        UserInfo userInfo = mContext.getCurrentUserInfo();
        refreshByUserInfo(userInfo, getString(R.string.load_err));
        // Fresh user data comes back through the update broadcast.
        mContext.updateUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (SettingActivity) getActivity();
        registeUpdateUserBroadcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.yun_std_fragment_setting, container, false);
        initUIView(v);
        refreshUIView();

        return v;
    }

    @Override
    public void onDestroy() {
        unregistUpdateUserBroadcast();
        super.onDestroy();
    }

    public void registeUpdateUserBroadcast() {
        IntentFilter filter = new IntentFilter(SettingActivity.UPDATE_USERINFO_BROADCAST);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUpdateReceiver, filter);
        }
    }

    public void unregistUpdateUserBroadcast() {
        mContext.unregisterReceiver(mUpdateReceiver);
    }
}
