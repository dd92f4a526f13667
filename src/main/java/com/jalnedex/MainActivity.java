/*
 * Hosts a four-tab main screen on TabActivity, with a bottom bar of four text views that switch
 * tabs and recolor their icons. onCreate loads per-user preferences, builds the bar and tabs, sets
 * the red dot, selects the first tab, checks membership expiry, then applies any tab request in
 * the launching intent. selectTab ties tab switching to icon updates and clears autoSyncBundle
 * once the cloud tab is shown, while setupTabs reads that bundle to pass it into the cloud tab.
 * handleIntent runs again on each new intent and each resume, blanking the extras it acted on so
 * they fire once.
 */
package com.jalnedex;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.drasalio.android.activity.HomeActivity;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.activity.pay.PayActivity;
import com.jalnedex.api.CloudTokenRequest;
import com.jalnedex.api.UserInfoRequest;
import com.jalnedex.callback.AccountCallback;
import com.jalnedex.fragment.main.FileBrowserActivity;
import com.jalnedex.activity.persional.PersionalAccountActivity;
import com.jalnedex.fragment.main.SafeBoxActivity;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends TabActivity {
	private static String TAG = "MainChatActivity";
	private TabHost tabHost;

	/**
	 * Timestamps are in seconds, so they are scaled by 1000 for Date's millisecond constructor;
	 * the year, month and day are compared in the default time zone.
	 */
	private static boolean isSameDay(Long timeStamp1, Long timeStamp2) {
		Date date1 = new Date(timeStamp1 * 1000L);
		Date date2 = new Date(timeStamp2 * 1000L);
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
				.get(Calendar.YEAR);
		boolean isSameMonth = isSameYear
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
		boolean isSameDate = isSameMonth
				&& cal1.get(Calendar.DAY_OF_MONTH) == cal2
						.get(Calendar.DAY_OF_MONTH);
		return isSameDate;
	}

	/**
	 * Index clickedIndex gets the selected color and icon, every other item the unselected ones.
	 * Needs initBottomBar to have filled bottomItems first.
	 */
	private void updateBottomIcons(int clickedIndex) {
		int[] selected = new int[] { R.drawable.ic_bottom_bar_selected_0,
				R.drawable.ic_bottom_bar_selected_1,
				R.drawable.ic_bottom_bar_selected_2,
				R.drawable.ic_bottom_bar_selected_3 };
		int[] unselected = new int[] { R.drawable.ic_bottom_bar_unselected_0,
				R.drawable.ic_bottom_bar_unselected_1,
				R.drawable.ic_bottom_bar_unselected_2,
				R.drawable.ic_bottom_bar_unselected_3 };

		for (int i = 0; i < bottomItems.length; i++) {
			Drawable topDrawable;
			if (clickedIndex == i) {
				bottomItems[i]
						.setTextColor(getResources().getColor(R.color.bottom_selected_color));
				topDrawable = getResources().getDrawable(selected[i]);
			} else {
				bottomItems[i]
						.setTextColor(getResources().getColor(R.color.bottom_unselected_color));
				topDrawable = getResources().getDrawable(unselected[i]);
			}
			// setCompoundDrawables draws with the drawable's own bounds, so they must be set here
			// or the icon gets no size.
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
					topDrawable.getMinimumHeight());
			bottomItems[i].setCompoundDrawables(null, topDrawable, null, null);
		}
	}

	private SharedPreferences commonPrefs;
	private SharedPreferences userPrefs;
	private ImageView redRoundView;
	private Bundle autoSyncBundle;

	/**
	 * Builds a user-info request and registers a callback whose success handler does nothing;
	 * called from updateRedRound on each create and resume.
	 */
	private void initAccountCheck() { // 账号检查
		final UserInfoRequest infoRequest = new UserInfoRequest(this);
		infoRequest.initRequestQueue();
		infoRequest.setCallback(new AccountCallback() {		
			@Override
			public void AccountSuccess() {
			}
		});
	}
	/**
	 * The per-user preference file is named after the value stored under "chivalrous_num". This
	 * must run before updateRedRound and checkVipExpiry, which read userPrefs.
	 */
	public void initPreferences() {
		commonPrefs=getSharedPreferences("preferences", Context.MODE_PRIVATE);	
		String userName=commonPrefs.getString("chivalrous_num", "");
		userPrefs=getSharedPreferences(userName, Context.MODE_PRIVATE);
		CloudTokenRequest request=new CloudTokenRequest(this);
		request.initRequestQueue();
		onPreInit();
	}

	private TextView[] bottomItems = new TextView[4];

	/**
	 * Items 0 and 1 also log analytics events. Item 1 rebuilds the tabs before selecting, so the
	 * cloud tab's intent reflects the current autoSyncBundle.
	 */
	private View.OnClickListener bottomClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bottom_item_0:
				MobclickAgent.onEvent(getBaseContext(), "box");
				selectTab(0);
				break;
			case R.id.bottom_item_1:
				MobclickAgent.onEvent(getBaseContext(), "cloud");
				setupTabs();
				selectTab(1);
				break;
			case R.id.bottom_item_2:
				selectTab(2);
				break;
			case R.id.bottom_item_3:
				selectTab(3);
				break;
			}
		}
	};
	/**
	 * Clearing autoSyncBundle after showing tab 1 means the next setupTabs builds the cloud tab
	 * without it, so the bundle is delivered once.
	 */
	public void selectTab(int index){
		tabHost.setCurrentTab(index);
		updateBottomIcons(index);
		if(index==1)
			autoSyncBundle=null;
	}

	private String keyName = "";

	/**
	 * Blanking the matched extras matters because onResume calls this again with the same intent.
	 * Without it, the tab switch would repeat on every resume.
	 */
	public void handleIntent(Intent intent) { // 处理意图
		if ("key".equals(intent.getStringExtra("key"))) {
			initBottomBar();
			selectTab(2);
			intent.putExtra("key", "");
		}
		keyName = intent.getStringExtra("keyname");
		if ("AutoSyn".equals(keyName)) {
			// setupTabs must run after this assignment so the new cloud tab intent carries the
			// bundle; selectTab(1) then clears the field.
			autoSyncBundle = intent.getExtras().getBundle("bundle");
			setupTabs();
			selectTab(1);
			intent.putExtra("keyname", "");
		}
	}

	/**
	 * Calls setupTabs, so tabHost exists before any selectTab call.
	 */
	public void initBottomBar() { // 底部菜单
		int[] bottomItemsId = new int[] { R.id.bottom_item_0,
				R.id.bottom_item_1, R.id.bottom_item_2, R.id.bottom_item_3 };
		for (int i = 0; i < bottomItemsId.length; i++) {
			bottomItems[i] = (TextView) findViewById(bottomItemsId[i]);
			bottomItems[i].setOnClickListener(bottomClickListener);
		}
		redRoundView = (ImageView) findViewById(R.id.bottom_redround);
		setupTabs();
	}
	/**
	 * The dot is hidden only when either the email state is "1" or isopenpwd is true, and
	 * autocloud is also true. For example, emailstate "1" with autocloud false sets GONE, then
	 * falls through to VISIBLE.
	 */
	public void updateRedRound(){
		initAccountCheck();
		if (userPrefs.getString("emailstate", "0").equals("1")
				|| userPrefs
						.getBoolean("isopenpwd", false)) {
			redRoundView.setVisibility(View.GONE);
			if (userPrefs.getBoolean("autocloud",
					false)) {
				return;
			}
		}
		redRoundView.setVisibility(View.VISIBLE);
		
	}
	public void initMain(){
		selectTab(0);
		onTabsReady();
		checkVipExpiry();
	}

	public void onTabsReady(){
		
	}
	public void onPreInit(){}
	/**
	 * Stored values are decimal seconds; a non-numeric string makes parseLong throw. The
	 * difference d = vipTime - timestamp picks a band: 0 to 604800 (7 days) reminds at most once
	 * per calendar day; up to 1728000 (20 days) reminds once via remindfrist; up to 2592000 (30
	 * days) reminds once via remindtwo; above that, both flags are reset. A negative d changes
	 * nothing.
	 */
	public void checkVipExpiry() { // 验证到期
		Long vipTime = Long.parseLong(userPrefs.getString("vip_time",
				"0"));
		Long timeStamp = Long.parseLong(userPrefs.getString("timestamp",
				"0"));
		// Example: vipTime 1000000 and timestamp 500000 give d = 500000, which is at most 604800,
		// so this branch runs.
		if (vipTime - timeStamp <= (3600 * 24 * 7) && (vipTime - timeStamp) >= 0) {
			if (!isSameDay(timeStamp, userPrefs.getLong("lastremindtime",
					0))) {
				showRenewDialog();
			}
			// Recording today's timestamp even when no dialog is shown keeps later launches on the
			// same day from showing it.
			userPrefs.edit().putLong("lastremindtime", timeStamp).commit();
		} else if (vipTime - timeStamp <= (3600 * 24 * 20)
				&& (vipTime - timeStamp) > (3600 * 24 * 7)) {
			if (userPrefs.getBoolean("remindfrist", true)) {
				showRenewDialog();
				userPrefs.edit().putBoolean("remindfrist", false).commit();
			}
			userPrefs.edit().putLong("lastremindtime", timeStamp).commit();
		} else if ((vipTime - timeStamp) <= (3600 * 24 * 30)
				&& (vipTime - timeStamp) > (3600 * 24 * 20)) {
			if (userPrefs.getBoolean("remindtwo", true)) {
				showRenewDialog();
				userPrefs.edit().putBoolean("remindtwo", false).commit();
			}
			userPrefs.edit().putLong("lastremindtime", timeStamp).commit();
		} else if ((vipTime - timeStamp) > (3600 * 24 * 30)) {
			userPrefs.edit().putLong("lastremindtime", timeStamp)
					.putBoolean("remindfrist", true)
					.putBoolean("remindtwo", true).commit();
		}
	}

	/**
	 * Yes opens PayActivity; No has no listener and only dismisses.
	 */
	public void showRenewDialog() { // 重新续费
		View view = getLayoutInflater().inflate(R.layout.dialog_util, null);
		TextView msg = (TextView) view.findViewById(R.id.dialog_message);
		msg.setText(getResources().getString(R.string.cloud_expires_msg));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setPositiveButton(
				getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MainActivity.this,
								PayActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton(
				getResources().getString(R.string.no), null)
				.create().show();
	}

	/**
	 * Tabs are cleared and re-added in a fixed order (0 safe box, 1 cloud files, 2 HomeActivity, 3
	 * account). That order matches the bottom item indexes used by selectTab.
	 */
	public void setupTabs() {
		tabHost = getTabHost();
		tabHost.clearAllTabs();
		Intent safeBoxIntent = new Intent();
		safeBoxIntent.setClass(this, SafeBoxActivity.class);	
		TabHost.TabSpec safeBoxTab = tabHost.newTabSpec("safe_box_tag")
				.setIndicator("safe_box_tag").setContent(safeBoxIntent);
		
		tabHost.addTab(safeBoxTab);
		
		Intent cloudFileIntent = new Intent();
		cloudFileIntent.setClass(this, FileBrowserActivity.class);
		// The cloud tab gets the bundle and CLEAR_TOP only when an auto-sync request is pending.
		if (autoSyncBundle != null) {
			cloudFileIntent.putExtra("bundle", autoSyncBundle);
			cloudFileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		TabHost.TabSpec cloudFileTab = tabHost
				.newTabSpec("cloud_file_tag").setIndicator("cloud_file_tag")
				.setContent(cloudFileIntent);
		tabHost.addTab(cloudFileTab);

		Intent privateIntent = new Intent();
		privateIntent.setClass(this, HomeActivity.class);
		privateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TabHost.TabSpec privateTab = tabHost.newTabSpec("private_tag")
				.setIndicator("private_tag").setContent(privateIntent);
		tabHost.addTab(privateTab);

		Intent accountIntent = new Intent();
		accountIntent.setClass(this, PersionalAccountActivity.class);
		accountIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		accountIntent.putExtra("left", false);
		TabHost.TabSpec accountTab = tabHost.newTabSpec("center_tag")
				.setIndicator("center_tag").setContent(accountIntent);
		tabHost.addTab(accountTab);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 returning RESULT_OK switches to the account tab, index 3.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			selectTab(3);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initPreferences();
		initBottomBar();
		updateRedRound();
		initMain();
		// Runs after initPreferences and initBottomBar, so the views and fields its branches
		// depend on are set up, and its tab choice is applied last.
		handleIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the handleIntent call in onResume see this intent; its
		// extras are blanked by then, so they are not acted on twice.
		this.setIntent(intent);
		handleIntent(getIntent());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-applies any pending intent request, refreshes the red dot from preferences, and then
		// runs the onTabsReady hook.
		handleIntent(getIntent());
		updateRedRound();
		onTabsReady();
	}

}
