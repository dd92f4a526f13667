/*
 * Detail screen for one UpGradeInfo, read from the "files" extra together with the intent action.
 * The confirm action shows the submit and back buttons, the release's own content and a
 * new-version title. Any other action shows only the share button, the text stored as
 * config_cur_content in the common preferences, and a no-update title. Submit starts UpdateService
 * with the same UpGradeInfo and closes the screen; share opens a chooser with a text message.
 */
package cn.drasalio.android.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.TextActionBarItem;

import com.drasalio.client.model.UpGradeInfo;
import com.jalnedex.R;

public class UpGradeInfoDetilActivity extends BasicActivity implements View.OnClickListener {

	private static final int ACTION_ITEM_MULTI = 100;
	
	private ActionBar mActionBar;
	private TextActionBarItem mMultiActionBarItem;
	private TextView mBtnShare;
	private TextView mbtnSubmit;
	private TextView mBtnBack;
	private TextView mUpdateInfo;
	private UpGradeInfo mUpGradeInfo;

	private void initUIBar(){
		mActionBar = getSuActionBar();
		mMultiActionBarItem = mActionBar.newActionBarItem(TextActionBarItem.class);
		mMultiActionBarItem.setContentDescription("");
		addActionBarItem(mMultiActionBarItem, ACTION_ITEM_MULTI);
		mActionBar.getChildAt(mActionBar.getChildCount() - 1).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Expects extras holding "files". Without extras, bundle is null and the getParcelable call
	 * throws.
	 */
	private void initUIView(){
		Intent intent = getIntent();  
    	Bundle bundle = intent.getExtras();
    	String updateAction = intent.getAction();
    	mUpGradeInfo = bundle.getParcelable("files");
    	mBtnShare = (TextView) findViewById(R.id.btn_share_update_info);
    	mbtnSubmit = (TextView) findViewById(R.id.btn_update_submit);
    	mBtnBack = (TextView) findViewById(R.id.btn_update_back);
    	mUpdateInfo = (TextView) findViewById(R.id.update_info_content);
    	
    	mBtnBack.setOnClickListener(this);
    	mbtnSubmit.setOnClickListener(this);
    	mBtnShare.setOnClickListener(this);
    	StringBuilder versionTitleBuilder = new StringBuilder();
		// Comparing against the constant first sends a null action to the else branch.
		if (UpGradeInfoActivity.ACTION_UPDATE_VERSION_CONFIRM.equals(updateAction)) {
			mBtnShare.setVisibility(View.GONE);
			mbtnSubmit.setVisibility(View.VISIBLE);
			mBtnBack.setVisibility(View.VISIBLE);
			mUpdateInfo.setText(mUpGradeInfo.content);//显示更新内容
			versionTitleBuilder.append(getString(R.string.version_new_update));
		}
		else {
			mBtnShare.setVisibility(View.VISIBLE);
			mbtnSubmit.setVisibility(View.GONE);
			mBtnBack.setVisibility(View.GONE);
			String cur_content = Preferences.getCommon(this).getString(
					"config_cur_content", "");
			mUpdateInfo.setText(cur_content);
			versionTitleBuilder.append(getString(R.string.version_need_noupdate));
		}
		// The title is the status text, ":", the app name, " V" and the version name, so version
		// name 2.1 ends the title with " V2.1".
		versionTitleBuilder.append(":").append(getString(R.string.app_name)).append(" V")
				.append(mUpGradeInfo.vName);
		setTitle(versionTitleBuilder.toString());
	}

	@Override
	public ActionBar.Type getActionBarType() {
		return ActionBar.Type.Back;
	}

	@Override
	public int getContentViewID() {
		return R.layout.yun_activity_update_detail;
	}

	@Override
	public int getNeedServiceType() {
		// 0 requests no services, unlike the list screen.
		return 0;
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUIBar();
		initUIView();
	}

	@Override
	public boolean onHandleLeftActionBarItemClick(int arg0) {
		finish();
		return true;
	}
	
	/**
	 * The service gets the same parcel under "files". finish follows at once, so the screen closes
	 * without waiting for the service.
	 */
	private void UpdateSubmit() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("files", mUpGradeInfo);
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtras(bundle);
		startService(intent);
		finish();
	}

	private void ShareUpdateInfo() {
		String shareTips = getString(R.string.share_update_info,
				getString(R.string.app_name) + "_V" + mUpGradeInfo.vName);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/*");
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.app_name) + ":" + shareTips);
		startActivity(Intent.createChooser(shareIntent,
				getString(R.string.choose_send_type)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_update_info:
			ShareUpdateInfo();
			break;
		case R.id.btn_update_submit:
			UpdateSubmit();
			break;
		case R.id.btn_update_back:
			finish();
			break;
		default:
			break;
		}

	}
	
}
