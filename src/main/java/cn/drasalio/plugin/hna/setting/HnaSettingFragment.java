/*
 * Shows the settings screen: account name, storage usage with a colour band, download location,
 * and logout and about buttons that delegate to the host SettingActivity. onCreate casts the host
 * activity and registers a receiver for user-update broadcasts. onCreateView binds the views and
 * fills them from the activity's current user. Each later broadcast refills the name and usage
 * through refreshByUserInfo. The receiver is unregistered in onDestroy, pairing with the
 * registration in onCreate.
 */
package cn.drasalio.plugin.hna.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class HnaSettingFragment extends BasicFragment {

	/**
	 * Set in onCreate; the host must be a SettingActivity, or the cast throws ClassCastException.
	 * Every click, refresh and receiver call goes through it.
	 */
	private SettingActivity mContext;

	private TextView mTextUserName;
	private TextView mTextUserSpaceSize;
	private TextView mTextDownloadPlace;
	private Button mBtnExitApp;
	private RelativeLayout mBtnAppAbout;

	public static Fragment newInstance() {
		return new HnaSettingFragment();
	}

	private void initUIView(View rootView) {
		mTextUserName = (TextView) rootView.findViewById(R.id.set_username);
		mTextUserSpaceSize = (TextView) rootView.findViewById(R.id.user_space_used_size);
		mTextDownloadPlace = (TextView) rootView.findViewById(R.id.set_download_place);
		mBtnExitApp = (Button) rootView.findViewById(R.id.exit_app);
		mBtnAppAbout = (RelativeLayout) rootView.findViewById(R.id.btn_app_about);

		mBtnAppAbout.setOnClickListener(mClickListener);
		mBtnExitApp.setOnClickListener(mClickListener);
	}

	/**
	 * Routes clicks by view ID to the host activity; any other ID does nothing.
	 */
	public OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.exit_app:
				mContext.doLogout();
				break;
			case R.id.btn_app_about:
				mContext.doAppAbout();
				break;
			}
		}
	};


	/**
	 * A null user leaves the name as the loading text and shows strNetException in gray, because
	 * usage stays 0.
	 */
	private void refreshByUserInfo(UserInfo user, String strNetException) {

		String username = getString(R.string.loading);
		long used_space = 0;
		String display_size = strNetException;
		if (null != user) {
			username = user.getmUserName();
			if (TextUtils.isEmpty(username)) {
				String currentAccount = mContext.getCurrentAccount();
				mTextUserName.setText(currentAccount);
			}
			
			// Rounded usage percentage: 30 of 100 gives 30 (green), 60 gives orange and 90 gives
			// red. A zero total makes the quotient non-finite, which rounds to a value outside
			// 1..100 and so falls to gray.
			used_space = Math.round(user.getmQuotaUsed() * 100.0f / user.getmQuotaTotal());
			String used_space_s = FileUtils.convertStorage(user.getmQuotaUsed());
			String full_space_s = FileUtils.convertStorage(user.getmQuotaTotal());
			
			display_size = "(" + used_space_s + "/" + full_space_s + ")";
		}
		
		mTextUserName.setText(username);
		
		// The bands are (0,50] green, (50,80] orange and (80,100] red; zero and anything above 100
		// get the subdued gray.
		if (0 < used_space && used_space <= 50) {
			mTextUserSpaceSize.setTextColor(getResources().getColor(R.color.color_txt_green));
		} else if (50 < used_space && used_space <= 80) {
			mTextUserSpaceSize.setTextColor(getResources().getColor(R.color.color_txt_orange));
		} else if (80 < used_space && used_space <= 100) {
			mTextUserSpaceSize.setTextColor(getResources().getColor(R.color.color_txt_red));
		} else {
			mTextUserSpaceSize.setTextColor(getResources().getColor(R.color.color_txt_gray_subname));
		}
		mTextUserSpaceSize.setText(display_size);
	}

	private void refreshUIView() {
		// The download location reads as the space name, then "/", then the current account.
		String download_path = getString(R.string.space_name) + "/" + mContext.getCurrentAccount();
		mTextDownloadPlace.setText(download_path);
		UserInfo mUserInfo = mContext.getCurrentUserInfo();
		refreshByUserInfo(mUserInfo, getString(R.string.load_err));
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (SettingActivity) getActivity();
		// The receiver is registered on this activity, so unregistering must go through the same
		// mContext.
		registeUpdateUserBroadcast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.yun_plugin_fragment_setting, container,
				false);
		initUIView(rootView);
		refreshUIView();
		return rootView;
	}


	@Override
	public void onDestroy() {
		unregistUpdateUserBroadcast();
		super.onDestroy();
	}

	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取广播传递过来的用户信息;
            UserInfo userInfo = intent.getExtras().getParcelable("extra_user_info");
            // The "extra_user_info" parcelable is passed straight through; if that extra is
            // absent, getParcelable gives null, which shows the loading state.
            refreshByUserInfo(userInfo, getString(R.string.load_err));
        }
    };

    public void registeUpdateUserBroadcast() {
        final IntentFilter intentFilter = new IntentFilter("cn.drasalio.android.user.update");
        // From API 33, registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out. Older versions lack that overload.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(this.mUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(this.mUpdateReceiver, intentFilter);
        }
    }

    public void unregistUpdateUserBroadcast() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must run exactly once per registration.
        mContext.unregisterReceiver(this.mUpdateReceiver);
    }

}
