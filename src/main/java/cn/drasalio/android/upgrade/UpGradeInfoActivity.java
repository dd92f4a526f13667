/*
 * Version screen that lists the installed version as one row and inserts a newer release above it
 * when an update check finds one. Each check is posted to the handler with a 300 ms delay, once
 * from onCreate and again on every button click. A check sets config_check_by_user in the common
 * preferences, then calls UpdateManager.checkUpdate, whose callbacks move to the UI thread.
 * Tapping a row opens UpGradeInfoDetilActivity with that row's UpGradeInfo, using the confirm
 * action only for the top row of a list of two or more rows.
 */
package cn.drasalio.android.upgrade;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.TextActionBarItem;

import com.drasalio.client.model.UpGradeInfo;
import com.jalnedex.R;

import java.util.ArrayList;

public class UpGradeInfoActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ActionBar mActionBar;
	private Button mBtnCheckUpdate;
	private ListView mListViewVersion;
	private int mCurrentVersionCode;
	private String mCurrentVersionName;
	private ArrayList<UpGradeInfo> mUpGradeInfoListData;
	private UpGradeInfoAdapter mVersionAdapter;
	/**
	 * Read in onNoVersion, where a value above 3 selects a different message.
	 */
	private int USER_CLICK_UPDATE_TIME=0;

	private static final int MSG_CHECK_UPDATE = 100;
	private static final long MSG_HANLDER_DELAY_TIME = 300;

	public static final String ACTION_UPDATE_VERSION_SHOW = "action_update_version_show";
	public static final String ACTION_UPDATE_VERSION_CONFIRM = "action_update_version_confirm";
	
	/**
	 * Adds a text item with request code MSG_CHECK_UPDATE, then hides the bar's last child.
	 * INVISIBLE keeps its layout space but does not draw it.
	 */
	private void initBar() {
		setTitle(getString(R.string.title_version_info));
		mActionBar = getSuActionBar();
		// 设置actionbar高充背景
		mActionBar.setBackgroundResource(R.drawable.yun_shape_line_top_bottom_press);
		TextActionBarItem multiSelActionBarItem = mActionBar
				.newActionBarItem(TextActionBarItem.class);
		multiSelActionBarItem.setContentDescription("");
		addActionBarItem(multiSelActionBarItem, MSG_CHECK_UPDATE);
		mActionBar.getChildAt(mActionBar.getChildCount() - 1).setVisibility(View.INVISIBLE);
	}

	private void initUI() {
		mBtnCheckUpdate = (Button) findViewById(R.id.btn_check_update);
		mListViewVersion = (ListView) findViewById(R.id.list_version_info);
		mBtnCheckUpdate.setOnClickListener(this);
		mUpGradeInfoListData = new ArrayList<UpGradeInfo>();
		mVersionAdapter = new UpGradeInfoAdapter(this, mUpGradeInfoListData);
		mListViewVersion.setAdapter(mVersionAdapter);
		mListViewVersion.setOnItemClickListener(this);
		mListViewVersion.setSelection(0);
	}

	/**
	 * If the package lookup fails, the code stays 0 and the name null, but the row is still added.
	 * The code is stored as a string, so 57 becomes "57".
	 */
	private void refreshUI() {
		try {
			mCurrentVersionCode = UpdateManager.getCurrentVersionCode(getApplicationContext());
			mCurrentVersionName = UpdateManager.getCurrentVersionName(getApplicationContext());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		UpGradeInfo mInfo = new UpGradeInfo();
		mInfo.vCode = "" + mCurrentVersionCode;
		mInfo.vName = mCurrentVersionName;
		mUpGradeInfoListData.add(mInfo);
		mVersionAdapter.notifyDataSetChanged();
		handler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, MSG_HANLDER_DELAY_TIME);
	}

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The preference is written before checkUpdate, and any exception from either is
			// printed and swallowed. Returning false lets the Handler's own handleMessage run as
			// well.
			if (msg.what == MSG_CHECK_UPDATE) {
				try {
					Preferences
							.getCommon(UpGradeInfoActivity.this)
							.edit()
							.putBoolean("config_check_by_user", true)
							.apply();
					UpdateManager.checkUpdate(UpGradeInfoActivity.this,
							getCurrentAccount(), mUpdateCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		handler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, MSG_HANLDER_DELAY_TIME);
	}

	private UpdateManager.IUpdateCallback mUpdateCallback = new UpdateManager.IUpdateCallback() {
		
		@Override
		public void onNewVersion(final UpGradeInfo upGradeInfo) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
						// The release is inserted at index 0 only while the list holds at most the
						// installed-version row, so repeated checks do not stack duplicate rows.
						// The toast shows every time.
						if (mUpGradeInfoListData.size() <= 1) {
							mUpGradeInfoListData.add(0,upGradeInfo);
							mVersionAdapter.notifyDataSetChanged();
						}
						showMsgToast(getString(R.string.version_need_update));
				}
			});

		}

		@Override
		public void onNoVersion() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The special message needs both a one-row list and a counter above 3;
					// otherwise the plain no-update toast shows.
					if (mUpGradeInfoListData.size() == 1&&USER_CLICK_UPDATE_TIME>3) {
						showMsgToast(getString(R.string.no_update_user_click));
					} else {
						showMsgToast(getString(R.string.no_upgrade));
					}
				}
			});

		}
	};

	@Override
	public ActionBar.Type getActionBarType() {
		return ActionBar.Type.Back;
	}

	@Override
	public int getContentViewID() {
		return R.layout.yun_activity_version_info;
	}

	@Override
	public int getNeedServiceType() {
		// Both service flags are combined bitwise, so both services are requested.
		return ACCOUNT_SERVICE | ACTION_SERVICE;
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	public boolean onHandleLeftActionBarItemClick(int arg0) {
		finish();
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBar();
		initUI();
		refreshUI();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		UpGradeInfo upGradeInfo = (UpGradeInfo) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putParcelable("files", upGradeInfo);
		Intent cIntent = new Intent(this, UpGradeInfoDetilActivity.class);
		String updateAction = ACTION_UPDATE_VERSION_SHOW;
		// With rows [new release, installed], tapping 0 sends the confirm action. Tapping 1, or
		// the only row of a one-row list, sends the show action.
		if (parent.getCount()>1&&position == 0) {
			updateAction = ACTION_UPDATE_VERSION_CONFIRM;
		}
		cIntent.setAction(updateAction);
		cIntent.putExtras(bundle);
		startActivity(cIntent);
		
	}
}
