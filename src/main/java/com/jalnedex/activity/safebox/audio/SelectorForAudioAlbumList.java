/*
 * Lists audio folders that AlbumLoader loads asynchronously, and lets the user pick whole folders
 * or open one to pick single files. AudioBucketAdapter holds the selection and is given the
 * confirm button and the select-all icon, so this activity only reads getSelectedPaths. Confirming
 * returns the paths that pass FileUtil2.isUploadable under "paths". In select-box mode it first
 * opens a popup of record folders to add a "topath" destination. Tapping a folder starts
 * AudioSelectorActivity with request code 1, and its "selectImages" and "topath" result is relayed
 * under this screen's own keys.
 */
package com.jalnedex.activity.safebox.audio;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.safebox.picture.PhotoUpImageBucket;
import com.jalnedex.adapter.AudioBucketAdapter;
import com.jalnedex.adapter.SelectPopupAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.SafeboxDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectorForAudioAlbumList extends BaseNetActivity {
	private ListView listView;
	private AudioBucketAdapter albumAdapter;

	private LinearLayout addLayout;

	/**
	 * Null until onBucketsLoaded runs. Row clicks index it by position, matching the list handed
	 * to the adapter.
	 */
	private List<PhotoUpImageBucket> buckets;

	private TextView titleView, noAudioText;
	private ImageButton leftButton, rightButton;
	private ImageView checkAllImage, noAudioImage;

	private Button addToBoxButton;
	private LinearLayout checkedLayout;
	private AlbumLoader bucketLoader = null;
	private Dialog popupDialog;
	private SafeboxDialog addFilePopup;

	/**
	 * Overwritten by the "comefrom" extra, which may be null. Every comparison with "CLOUD" is
	 * guarded by a null test.
	 */
	private String comeFrom = "";
	public boolean selectBoxMode = false;


	/**
	 * Refilled from listTypeFolders each time the popup opens. The folder click re-reads that list
	 * rather than using this one.
	 */
	private List<SafeboxEntity> boxEntities = new ArrayList<>();

	/**
	 * Cases that break reach finish(), and cases that return keep the screen open.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_left:
					// The back button finishes without setting a result, so the caller gets
					// RESULT_CANCELED.
					break;
				case R.id.addtosafebox:
					// The event is logged before the selection is checked, so it also counts
					// attempts with nothing selected.
					MobclickAgent.onEvent(getBaseContext(), "frequency_movetobox");
					ArrayList<String> validPaths = new ArrayList<String>();
					ArrayList<String> selectedPaths = albumAdapter.getSelectedPaths();
					for (String temPath : selectedPaths) {
						// Only paths that pass FileUtil2.isUploadable are sent on; an empty result
						// shows a toast and keeps the screen open.
						if (FileUtil2.isUploadable(temPath)) {
							validPaths.add(temPath);
						}
					}
					if (validPaths != null && validPaths.size() > 0) {
						// In select-box mode this filtered list is dropped, and it is rebuilt when
						// a folder is picked in the popup.
						if (selectBoxMode) {
							showPopWindow(v);//显示弹出框
							return;
						} else {
							Intent intent = new Intent();
							intent.putStringArrayListExtra("paths", validPaths);
							SelectorForAudioAlbumList.this.setResult(RESULT_OK, intent);
						}

					} else {
						showToast(getResources().getString(R.string.str_select_directory));
						return;
					}
					break;
				case R.id.lv_checked:
					// The adapter owns the select-all state and its icon, so nothing in this
					// activity changes here.
					albumAdapter.toggleSelectAll();
					return;
				case R.id.safebox_newfile_btn:
					SafeboxEntity entity = new SafeboxEntity();
					entity.setItemPath(UserSafeboxUtil.getTypePath(SafeType.RECORD));
					addFilePopup.showCreateDialog(SafeType.RECORD, entity);
					return;
				default:
					return;
			}
			finish();
		}
	};

	@Override
	protected int getContentView() {
		return R.layout.activity_universal_file_selector_listview;
	}

	/**
	 * Only RESULT_OK for request code 1, the single-folder picker, is handled. Its "selectImages"
	 * list is passed on as "paths", without the isUploadable filter. Its "topath" is passed
	 * unchanged, which is null unless that screen ran in select-box mode. Any other result is
	 * ignored, and this screen stays open.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == 1) {
			ArrayList<String> resultpaths = data.getStringArrayListExtra("selectImages");
			String topath = data.getStringExtra("topath");
			Intent intent = new Intent();
			intent.putStringArrayListExtra("paths", resultpaths);
			intent.putExtra("topath", topath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Starts the asynchronous load. The callback hides the add bar when no folders come back,
	 * hands the list to the adapter and keeps it for row clicks.
	 */
	private void loadBuckets() {
		bucketLoader = AlbumLoader.newInstance();
		bucketLoader.setContext(this);
		bucketLoader.setListener(new AlbumLoader.BucketsCallback() {

			@Override
			public void onBucketsLoaded(List<PhotoUpImageBucket> buckets) {
				addLayout.setVisibility(View.VISIBLE);
				if (buckets.size() == 0) {
					addLayout.setVisibility(View.GONE);
				}
				albumAdapter.setBuckets(buckets);
				albumAdapter.notifyDataSetChanged();

				SelectorForAudioAlbumList.this.buckets = buckets;
			}
		});
		bucketLoader.execute(false);
	}

	@Override
	protected void onCreateView(View view) {
		leftButton = (ImageButton) findViewById(R.id.title_left);//返回按钮
		titleView = (TextView) findViewById(R.id.title_center);//标题
		rightButton = (ImageButton) findViewById(R.id.title_right);
		rightButton.setVisibility(View.GONE);
		titleView.setText(getResources().getString(R.string.str_choose_secret_audio));
		leftButton.setOnClickListener(clickListener);
		comeFrom = getIntent().getStringExtra("comefrom");
		addToBoxButton = (Button) findViewById(R.id.addtosafebox);
		if (comeFrom != null && comeFrom.equals("CLOUD")) {
			addToBoxButton.setText(getString(R.string.encrypt_and_upload_to_cloud));
		}

		selectBoxMode = getIntent().getBooleanExtra("selectbox", false);
		addLayout = (LinearLayout) findViewById(R.id.selector_add_linearlayout);
		checkedLayout = (LinearLayout) findViewById(R.id.lv_checked);
		checkAllImage = (ImageView) findViewById(R.id.img_checked);

		addToBoxButton.setOnClickListener(clickListener);
		checkedLayout.setOnClickListener(clickListener);


		listView = (ListView) findViewById(R.id.list_view);
		albumAdapter = new AudioBucketAdapter(this);
		albumAdapter.setConfirmButton(addToBoxButton);//在需要建立对应对的时候注入对应的Button
		albumAdapter.setSelectAllIcon(checkAllImage);//在建立对应的时候，选择整体的选择功能
		albumAdapter.mode = comeFrom;
		listView.setAdapter(albumAdapter);
		listView.setEmptyView(findViewById(R.id.emptylistview));
		noAudioImage = (ImageView) findViewById(R.id.img_no_img);
		noAudioText = (TextView) findViewById(R.id.textview_no_tv);
		noAudioImage.setImageResource(R.drawable.ic_audio_no);
		noAudioText.setText(getResources().getString(R.string.ysx_ui_no_audio));
		// Runs after the adapter and empty view are set, so the loader's callback has an adapter
		// to fill.
		loadBuckets();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> list, final View view, final int pos, final long id) {
				Intent intent = new Intent(SelectorForAudioAlbumList.this, AudioSelectorActivity.class);
				intent.putExtra("imagelist", buckets.get(pos).getBucketPath());
				intent.putExtra("comefrom", comeFrom);
				intent.putExtra("selectbox", selectBoxMode);
				startActivityForResult(intent, 1);
			}
		});

		// Reached only through the popup's new-folder button. It finishes with the given path only
		// when the adapter reports at least one selected path.
		addFilePopup = new SafeboxDialog(this, new ResultCallback() {

			@Override
			public void onResult(String topath) {
				// Unlike the confirm button, the paths here are not filtered through isUploadable.
				ArrayList<String> paths = albumAdapter.getSelectedPaths();
				if (paths != null && paths.size() > 0) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("paths", paths);
					intent.putExtra("topath", topath);
					setResult(RESULT_OK, intent);
					finish();
				}

			}

			@Override
			public void onFinished() {

			}

		});
	}

	/**
	 * 统计页面
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 统计页面
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 显示弹出框
	 */
	public void showPopWindow(View view) {
		// Builds a new Dialog on each call and stores it in popupDialog so the folder click can
		// dismiss it.
		View dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_addfile_list, null);
		Button safeboxNewFileBtn = (Button) dialogView.findViewById(R.id.safebox_newfile_btn);
		ListView addlistView = (ListView) dialogView.findViewById(R.id.safebox_add_view);
		SelectPopupAdapter addAdapter = new SelectPopupAdapter(getBaseContext());
		boxEntities.clear();
		boxEntities.addAll(UserSafeboxUtil.listTypeFolders(SafeType.RECORD));
		addAdapter.setItems(boxEntities);
		addlistView.setAdapter(addAdapter);
		safeboxNewFileBtn.setText(getString(R.string.ysx_ui_new_audio));
		safeboxNewFileBtn.setOnClickListener(clickListener);
		addlistView.setOnItemClickListener(itemClickListener);
		popupDialog = new Dialog(this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(dialogView);
		popupDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = popupDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.CustomDialog);
		// Overrides the earlier true, so touching outside leaves the popup open.
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();
	}

	/**
	 * Dismisses the popup first, then returns the uploadable selected paths with the picked folder
	 * as "topath". When no path passes isUploadable, the popup closes and the screen stays open.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (popupDialog != null) {
				popupDialog.dismiss();

			}
			ArrayList<String> selectedPaths = new ArrayList<String>();
			for (String temPath : albumAdapter.getSelectedPaths()) {
				if (FileUtil2.isUploadable(temPath)) {
					selectedPaths.add(temPath);
				}
			}
			if (selectedPaths != null && selectedPaths.size() > 0) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("paths", selectedPaths);
				// The folder list is read again, so position must still match the list the popup
				// showed.
				List<SafeboxEntity> boxes = UserSafeboxUtil.listTypeFolders(SafeType.RECORD);
				SafeboxEntity folder = boxes.get(position);
				String path = folder.getItemPath();
				intent.putExtra("topath", path);
				setResult(RESULT_OK, intent);
				finish();
			}


		}
	};
}
