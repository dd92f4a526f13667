/*
 * Builds the account settings page. onCreateView finds the views and hides the app and
 * download-place rows. It then fills the name and storage quota from the host's cached user info
 * before asking the host to update the user. A receiver registered in onCreate and removed in
 * onDestroy refreshes the same fields from user info carried in the update broadcast. The quota
 * text is coloured by the percentage used, and the about and exit buttons call back into the
 * hosting SettingActivity.
 */
package cn.drasalio.plugin.haier.setting;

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

import androidx.fragment.app.Fragment;

import cn.drasalio.android.activity.SettingActivity;
import cn.drasalio.android.basic.BasicFragment;
import cn.drasalio.android.user.UserInfo;
import cn.drasalio.android.utils.FileUtils;

import com.jalnedex.R;

public class HaierSettingFragment extends BasicFragment {

    /**
     * Host activity, set in onCreate; the fragment must be attached to a SettingActivity or the
     * cast fails.
     */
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
     * 关于
     */
    private RelativeLayout mBtnAppAbout;

    /**
     * 退出应用
     */
    private Button mBtnExitApp;

    /**
     * Expects extras that hold a UserInfo under "extra_user_info"; if that parcelable is missing,
     * userInfo is null and the load-error text is shown.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            UserInfo userInfo = b.getParcelable("extra_user_info");
            refreshByUserInfo(userInfo, getString(R.string.load_err));
        }
    };

    /**
     * Only the about and exit views get this listener; any other id does nothing.
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
        // Hides the app row and the download-place row; refreshUIView still fills in the
        // download-place text.
        v.findViewById(R.id.set_app).setVisibility(View.GONE);
        v.findViewById(R.id.set_download_place_layout).setVisibility(View.GONE);
        mBtnExitApp = (Button) v.findViewById(R.id.exit_app);
        mBtnAppAbout = (RelativeLayout) v.findViewById(R.id.btn_app_about);

        mBtnAppAbout.setOnClickListener(mClickListener);
        mBtnExitApp.setOnClickListener(mClickListener);
    }

    public static Fragment newInstance() {
        HaierSettingFragment fragment = new HaierSettingFragment();
        return fragment;
    }

    /**
     * Shows the name and quota. With a null userInfo, the name stays the loading text and the
     * quota shows showText in gray.
     */
    private void refreshByUserInfo(UserInfo userInfo, String showText) {
        String userName = getString(R.string.loading);
        String userSpace;
        long per = 0;
        if (userInfo != null) {
            userName = userInfo.getmUserName();
            if (TextUtils.isEmpty(userName)) {
                // An empty user name falls back to the current account name.
                userName = mContext.getCurrentAccount();
                mTextUserName.setText(userName);
            }
            long used = userInfo.getmQuotaUsed();
            long total = userInfo.getmQuotaTotal();
            // Percentage used, rounded to a whole number: 3 GB of 10 GB gives 30.
            per = Math.round((used * 100.0f) / total);
            String quotaUsed = FileUtils.convertStorage(used);
            String quotaTotal = FileUtils.convertStorage(total);
            userSpace = "(" + quotaUsed + "/" + quotaTotal + ")";
        } else {
            userSpace = showText;
        }
        mTextUserName.setText(userName);
        // 1–50 is green, 51–80 orange and 81–100 red; 0, values above 100 and the null case (per
        // stays 0) are gray. For example, 30 is green, 65 orange and 90 red.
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

    /**
     * Shows the cached user info right away, then asks the host to update the user.
     */
    private void refreshUIView() {
        String place = getString(R.string.space_name) + "/" + mContext.getCurrentAccount();
        mTextDownloadPlace.setText(place);
        UserInfo userInfo = mContext.getCurrentUserInfo();
        refreshByUserInfo(userInfo, getString(R.string.load_err));
        mContext.updateUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = (SettingActivity) getActivity();
        // Registered here rather than in onCreateView, so the receiver lives from creation until
        // onDestroy, where it is unregistered.
        registeUpdateUserBroadcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.yun_plugin_fragment_setting, container, false);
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
        IntentFilter filter = new IntentFilter("cn.drasalio.android.user.update");
        // The RECEIVER_NOT_EXPORTED flag exists from API 33, so it is only passed there; it keeps
        // other apps from delivering this broadcast. Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUpdateReceiver, filter);
        }
    }

    public void unregistUpdateUserBroadcast() {
        // Must pair with the registration in onCreate, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        mContext.unregisterReceiver(mUpdateReceiver);
    }
}
