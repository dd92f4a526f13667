/*
 * Lists the audio files directly inside one folder, which arrives as the "imagelist" extra, and
 * lets the user tick them one by one or all at once. The check flags on the entities in
 * audioEntities are the only selection state: row taps, the select-all row and refreshCheckState
 * read or flip them, and the confirm button collects the ticked paths. Outside select-box mode the
 * paths go back to the caller under "selectImages". In select-box mode a popup of record folders
 * opens first, and picking a folder or creating one through SafeboxDialog adds a "topath" extra
 * before the activity finishes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxEntityAdapter;
import com.jalnedex.adapter.SelectPopupAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioSelectorActivity extends BaseNetActivity {//选择音频

	private TextView titleView, noAudioText;//标题，无音频提示文字
	private ImageButton  leftButton, rightButton;
	private ListView listView;
	/**
	 * Replaced in onCreateView by the result of loadAudioFiles. The adapter, row clicks and
	 * refreshCheckState all work on this same list, so its order must match the rows.
	 */
	private ArrayList<SafeboxEntity> audioEntities = new ArrayList<>();//存放所有的音频
	private SafeboxEntityAdapter audioAdapter;//音频Adapter
	private Button addToBoxButton;//把音频添加到保险箱的按钮
	private LinearLayout  checkedLayout;//全选布局
	private ImageView    checkAllImage, noAudioImage;//全选图标，无音频时的图标
	private Dialog popupDialog;
	private SafeboxDialog  addFilePopup;
	/**
	 * Only the select-all row flips this flag. refreshCheckState changes the icon but leaves the
	 * flag as it was, so the next tap on the select-all row always sets the opposite of the flag's
	 * last value.
	 */
	private boolean allChecked = false;
	private String comeFrom = null;

	/**
	 * Read from the "selectbox" extra. When true, confirming opens the folder popup instead of
	 * returning at once.
	 */
	public boolean selectBoxMode = false;

	private RelativeLayout emptyLayout;


	/**
	 * Folders shown in the popup. The list is cleared and refilled on each showPopWindow call, so
	 * opening the popup again does not stack entries.
	 */
	private List<SafeboxEntity> boxEntities = new ArrayList<>();

	/**
	 * One listener serves the back button, the confirm button, the select-all row and the popup's
	 * new-folder button. Cases that break fall through to finish() at the end, and cases that
	 * return keep the screen open.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_left://左面的返回按钮
					// This path finishes without calling setResult, so the caller receives
					// RESULT_CANCELED.
					break;
				case R.id.addtosafebox://把选择的音频添加到保险箱

					ArrayList<String> selectedAudio = new ArrayList<>();
					for (SafeboxEntity entity : audioEntities) {
						if (entity.getItemPath() != null && !entity.equals("") && entity.isItemIsCheck()) {//判断是否被选择
							selectedAudio.add(entity.getItemPath());
						}
					}
					// An empty selection shows a toast and the screen stays open. For example, two
					// ticked files give a two-item list that is returned under "selectImages". In
					// select-box mode this list is discarded, and it is rebuilt from audioEntities
					// once a folder is picked.
					if (selectedAudio != null && selectedAudio.size() > 0) {
						if (selectBoxMode) {
							showPopWindow(v);//显示弹出框
							return;
						} else {
							Intent resultIntent = new Intent();
							resultIntent.putStringArrayListExtra("selectImages", selectedAudio);
							setResult(RESULT_OK, resultIntent);
						}
					} else {
						showToast(getResources().getString(R.string.str_Please_select_audio));
						return;
					}
					break;
				case R.id.lv_checked://全选的布局
					allChecked = !allChecked;
					if (allChecked) {
						checkAllImage.setBackgroundResource(R.drawable.checkbox_all_checked);
					} else {
						checkAllImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
					}
					for (SafeboxEntity entity : audioEntities) {
						if (allChecked) {
							entity.setItemIsCheck(true);
						} else {
							entity.setItemIsCheck(false);
						}
					}
					audioAdapter.setEntities(audioEntities);//设置音频选中
					// Recomputes the label count, so selecting all of five files gives a confirm
					// label ending in （5）.
					refreshCheckState();
					return;
				case R.id.safebox_newfile_btn:
					SafeboxEntity entity = new SafeboxEntity();
					// Seeds the create dialog with the base path for record folders. The path that
					// SafeboxDialog later passes to the callback's onResult becomes the
					// destination.
					entity.setItemPath(UserSafeboxUtil.getTypePath(SafeType.RECORD));
					addFilePopup.showCreateDialog(SafeType.RECORD, entity);
					return;
				default:
					return;
			}
			finish();
		}
	};

	/**
	 * Scans only the top level of filePath, with no subfolders, and keeps plain files for which
	 * UserSafeboxUtil.getFileType returns 3. A missing folder, or a null result from listFiles,
	 * yields an empty list, which leaves the empty view showing. Order follows listFiles, which
	 * does not guarantee any sorting.
	 */
	public ArrayList<SafeboxEntity> loadAudioFiles(String filePath) {
		ArrayList<SafeboxEntity> entities = new ArrayList<>();
		File directoryFile = new File(filePath);
		if (!directoryFile.exists()) {
			return entities;
		}
		File[] files = directoryFile.listFiles();
		if (files == null) {
			return entities;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].exists()) {
				int fileType = UserSafeboxUtil.getFileType(files[i]);
				if (3 == fileType) {//判断是否是一个音频文件
					SafeboxEntity entity = new SafeboxEntity();
					entity.setItemName(files[i].getName());
					entity.setItemPath(files[i].getAbsolutePath());
					entities.add(entity);
				}
			}
		}
		return entities;
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_universal_file_selector_listview;
	}

	@Override
	protected void onCreateView(View view) {
		Intent intent = getIntent();
		if (null != intent) {
			comeFrom = intent.getStringExtra("comefrom");
			// The folder path comes as a serializable extra and is cast to String.
			// SelectorForAudioAlbumList puts a bucket path here.
			String topath = (String) intent.getSerializableExtra("imagelist");
			audioEntities = loadAudioFiles(topath);
		}
		emptyLayout = (RelativeLayout) findViewById(R.id.emptylistview);
		noAudioText = (TextView) findViewById(R.id.textview_no_tv);
		noAudioImage = (ImageView) findViewById(R.id.img_no_img);
		noAudioText.setText(getString(R.string.ysx_ui_no_audio));
		noAudioImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_audio_no));
		addToBoxButton = (Button) findViewById(R.id.addtosafebox);
		leftButton = (ImageButton) findViewById(R.id.title_left);
		titleView = (TextView) findViewById(R.id.title_center);
		rightButton = (ImageButton) findViewById(R.id.title_right);
		rightButton.setVisibility(View.GONE);
		titleView.setText(getResources().getString(R.string.str_choose_secret_audio));
		leftButton.setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.list_view);
		checkedLayout = (LinearLayout) findViewById(R.id.lv_checked);
		checkAllImage = (ImageView) findViewById(R.id.img_checked);
		addToBoxButton.setOnClickListener(clickListener);
		checkedLayout.setOnClickListener(clickListener);

		// A "CLOUD" origin swaps in the upload wording. refreshCheckState keeps that same choice
		// when it appends the count.
		if (comeFrom != null && comeFrom.equals("CLOUD")) {
			addToBoxButton.setText(getString(R.string.encrypt_and_upload_to_cloud));
		}
		selectBoxMode = getIntent().getBooleanExtra("selectbox", false);


		audioAdapter = new SafeboxEntityAdapter();
		listView.setEmptyView(emptyLayout);
		audioAdapter.setSafeType(SafeType.RECORD);
		audioAdapter.setEntities(audioEntities);
		listView.setAdapter(audioAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long itemid) {
				// Position i indexes audioEntities directly, the list given to the adapter below.
				// The tapped row's checkbox is updated through its view-holder tag rather than by
				// reloading the list.
				SafeboxEntity entity = audioEntities.get(i);
				entity.setItemIsCheck(!entity.isItemIsCheck());
				SafeboxEntityAdapter.SafeboxViewHolder viewHolder = (SafeboxEntityAdapter.SafeboxViewHolder) v.getTag();
				viewHolder.checkBox.setChecked(entity.isItemIsCheck());
				refreshCheckState();
			}
		});

		// Used only after the popup's new-folder button. onResult re-reads the ticked entries and
		// finishes only when at least one is ticked; otherwise the screen stays open.
		addFilePopup = new SafeboxDialog(this, new ResultCallback() {

			@Override
			public void onResult(String topath) {
				ArrayList<String> resultAudio = new ArrayList<>();
				for (SafeboxEntity entity : audioEntities) {
					if (entity.getItemPath() != null && !entity.equals("") && entity.isItemIsCheck()) {//判断是否被选择
						resultAudio.add(entity.getItemPath());
					}
				}
				if (resultAudio.size() > 0) {
					Intent resultIntent = new Intent();
					resultIntent.putStringArrayListExtra("selectImages", resultAudio);
					resultIntent.putExtra("topath", topath);
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			}

			@Override
			public void onFinished() {

			}

		});
	}

	/**
	 * Counts the ticked entries and sets the select-all icon and the confirm label from that
	 * count. All ticked means the count equals the size. With an empty list both are 0, so the
	 * all-checked icon shows.
	 */
	private void refreshCheckState() {
		int count = 0;
		for (SafeboxEntity entity : audioEntities) {
			if (entity.getItemPath() != null && !entity.equals("") && entity.isItemIsCheck()) {
				count++;
			}
		}
		if (count == audioEntities.size()) {
			checkAllImage.setBackgroundResource(R.drawable.checkbox_all_checked);
		} else {
			checkAllImage.setBackgroundResource(R.drawable.checkbox_all_unchecked);
		}
		if (comeFrom != null && comeFrom.equals("CLOUD")) {
			addToBoxButton.setText(getResources().getString(R.string.str_Encryption_upload_cloud) + "（" + count + "）");
		} else {
			addToBoxButton.setText(getResources().getString(R.string.str_Encryption_Move_safebox) + "（" + count + "）");
		}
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
		View dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_addfile_list, null);
		ListView addlistView = (ListView) dialogView.findViewById(R.id.safebox_add_view);
		Button safeboxNewFileBtn = (Button) dialogView.findViewById(R.id.safebox_newfile_btn);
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
		// This later call overrides the true set above, so a touch outside leaves the popup open.
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();
	}

	/**
	 * Dismisses the popup first, then rebuilds the ticked paths and returns them with the picked
	 * folder's path as "topath". With nothing ticked the popup still closes, and the screen stays
	 * open.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			ArrayList<String> resultAudio = new ArrayList<String>();
			for (SafeboxEntity entity : audioEntities) {
				if (entity.getItemPath() != null && !entity.equals("") && entity.isItemIsCheck()) {//判断是否被选择
					resultAudio.add(entity.getItemPath());
				}
			}
			if (resultAudio != null && resultAudio.size() > 0) {

				Intent resultIntent = new Intent();
				resultIntent.putStringArrayListExtra("selectImages", resultAudio);
				// The folder list is read again rather than taken from boxEntities, so position is only
				// correct while the folders have not changed since the popup opened.
				List<SafeboxEntity> boxes = UserSafeboxUtil.listTypeFolders(SafeType.RECORD);
				SafeboxEntity folder = boxes.get(position);
				String path = folder.getItemPath();
				resultIntent.putExtra("topath", path);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		}
	};

}
