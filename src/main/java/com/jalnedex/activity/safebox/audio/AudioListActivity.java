/*
 * Shows the audio recordings of one safebox album as a list and plays each one from a decrypted
 * temporary copy. A tap outside edit mode runs decryptAndOpen, which fills a .temp folder beside
 * the encrypted file and then calls playAudio to bind that row's seek bar and timer labels to the
 * shared MediaPlayer. Playback starts in onClick, where a Timer polls the position and the handler
 * turns it into seek bar and label updates on the UI thread. Edit mode and the long-press popup
 * hand checked items or one position to UserSafeboxUtil. onResume deletes the album's .temp folder
 * and reloads the list from storage.
 */
package com.jalnedex.activity.safebox.audio;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.adapter.AudioListAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.FileCryptoManager;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.OperationCallback;
import com.jalnedex.util.PopupUtil;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.SharedPrefsHelper;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AudioListActivity extends BaseNetActivity implements ViewClickCallback {

	/**
	 * Title bar views, bound in bindTitleViews. The left button means back in normal mode and
	 * close in edit mode.
	 */
	private ImageButton titleLeftButton = null;
	private TextView titleCenterText = null;
	private ImageButton titleRightButton = null;
	private TextView checkAllText = null; // 全选
	private Button editButton = null; // 编辑按钮
	private Button addFileButton = null; // 添加文件按钮
	private LinearLayout addLayout = null; // 添加文件布局
	private LinearLayout editBtnLayout = null; // 编辑结束按钮布局
	private RelativeLayout actionBar = null;
	private Button fileRemoveButton = null;
	private Button albumRestoreButton = null;
	private Button albumShareButton = null;
	private Button albumCloudButton = null;
	private Button albumDelButton = null;
	private ListView listView = null;
	private TextView tipInfo = null;
	private AudioListAdapter adapter = null;
	/**
	 * Number of entries whose check flag is set. onItemClick and toggleCheckAll change it, and
	 * exitEditMode resets it to 0. refreshButtons reads it to enable the edit panel buttons.
	 */
	private int selectedCount = 0; // 选中数目

	private PopupWindow popupWindow = null;
	/**
	 * Index into entities for the item that was long-pressed. Every pop_btn_* branch of
	 * clickListener acts on this index.
	 */
	private int popupPosition = 0; // 长按显示的Popup在listview的位置

	/**
	 * List row whose inline player layout is open. Null when no row is open.
	 */
	private View playingView = null; // 当前播放的view
	private MediaPlayer mediaPlayer = null;
	private String playingPath = null; // 当前播放的路径
	/**
	 * Playback widgets of the row that is playing. playAudio binds them again on each open, so the
	 * handler always updates the current row.
	 */
	private SeekBar seekBar = null;
	private ImageButton playPauseButton = null;
	private TextView lastTimeText = null;
	private TextView beginTimeText = null;
	/**
	 * Length in ms of the prepared file, set in playAudio. The handler stops polling once a
	 * reported position reaches it.
	 */
	private int duration = 0;

	private SafeboxEntity albumEntity = null;
	/**
	 * Entries shown in the list. refreshList replaces the whole list, and the check flags on its
	 * items drive every batch action.
	 */
	private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();

	private SafeType safeType = SafeType.RECORD;
	private String saveDir = null; // 还原的路径
	private SharedPrefsHelper helper;

	private TimerTask playTimerTask;
	/**
	 * Polling timer created in onClick and cancelled by stopTimer. Both fields are null while
	 * nothing is being polled.
	 */
	private Timer playTimer;

	/**
	 * Confirmation dialog passed to the destroy utilities. When it finishes, edit mode is left and
	 * the list is reloaded.
	 */
	private SafeboxDialog confirmDialog;

	/**
	 * format(Object) reads the int as milliseconds since the epoch and prints only its minute and
	 * second fields, so 75000 ms gives "01:15".
	 */
	private String timeFormat(int milliseconds) {
		SimpleDateFormat fmt = new SimpleDateFormat("mm:ss");
		return fmt.format(milliseconds);
	}

	/**
	 * Runs on the UI thread. msg.what carries the player position in ms as posted by the timer
	 * task. With a duration of 75000 and a position of 30000, the labels read "00:30" and
	 * "-00:45". The views change only while the player is actually playing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the posted position reaches the duration, polling stops and no views are
			// updated.
			if (msg.what >= duration) {
				stopTimer();
			} else {
				if (mediaPlayer.isPlaying()) {
					seekBar.setProgress(msg.what);
					beginTimeText
							.setText(timeFormat(mediaPlayer.getCurrentPosition()));
					lastTimeText
							.setText("-"
									+ timeFormat(duration
											- mediaPlayer.getCurrentPosition()));
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * One listener for the title buttons, the edit panel buttons and the popup buttons, chosen by
	 * view id. Batch actions read the check flags in entities, and popup actions use
	 * popupPosition.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibEditBegin:
				MobclickAgent.onEvent(
						AudioListActivity.this.getBaseContext(),
						"frequency_edit");
				if (adapter.editMode) {
					exitEditMode();
				} else {
					enterEditMode();
				}
				break;
			case R.id.tv_edit_checkall:
				toggleCheckAll();
				break;
			case R.id.title_left:
				handleBack();
				break;
			case R.id.title_right:
				// 停止播放音频并移除layout
				MobclickAgent.onEvent(
						AudioListActivity.this.getBaseContext(),
						"frequency_right_add");
				// Playback stops and the open player row is collapsed before the recorder screen
				// opens, so no row keeps a running player.
				if (playingView != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.reset();
						stopTimer();
					}
					((LinearLayout) playingView
							.findViewById(R.id.llAudioPlayLayout))
							.setVisibility(View.GONE);
					playingView = null;
				}
				startRecord();
				break;
			case R.id.btn_addfile:
				// 停止播放音频并移除layout
				if (playingView != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.reset();
						stopTimer();
					}
					((LinearLayout) playingView
							.findViewById(R.id.llAudioPlayLayout))
							.setVisibility(View.GONE);
					playingView = null;
				}
				// 增加其他文件
				Intent addAudioIntent = new Intent(AudioListActivity.this,
						SelectorForAudioAlbumList.class);
				// The request code 58880 comes back in onActivityResult, which encrypts the
				// returned paths into this album.
				startActivityForResult(addAudioIntent, 58880);
				break;
			case R.id.btnFileRemove:
				MobclickAgent.onEvent(
						AudioListActivity.this.getBaseContext(),
						"frequency_edit_move");
				UserSafeboxUtil.moveCheckedAt(AudioListActivity.this, entities,
						UserSafeboxUtil.CODE_OTHER, safeType);
				break;
			case R.id.btnAlbumRestore:
				MobclickAgent.onEvent(
						AudioListActivity.this.getBaseContext(),
						"frequency_edit_restore");
				// Restored files go to the root path for the RECORD type, and the toast shows that
				// path first.
				saveDir = UserSafeboxUtil.getTypeRootPath(SafeType.RECORD);
				showToast(getString(R.string.ysx_save_to, saveDir));
				UserSafeboxUtil.restoreChecked(AudioListActivity.this, saveDir, entities,
						SafeType.RECORD);
				break;
			case R.id.btnAlbumShare:
				UserSafeboxUtil.decryptCheckedToPath(AudioListActivity.this,
						UserSafeboxUtil.getShareDir(AppConstants.userGuid), entities,
						SafeType.RECORD);
				break;
			case R.id.btnAlbumDel:
				MobclickAgent.onEvent(
						AudioListActivity.this.getBaseContext(),
						"frequency_edit_destroy");
				UserSafeboxUtil.destroyChecked(confirmDialog, entities);
				exitEditMode();
				break;
			case R.id.btnAlbumCloud:
				MobclickAgent.onEvent(
						AudioListActivity.this.getBaseContext(),
						"frequency_edit_uploaded_to_cloud");
				// A copy of the list is passed because exitEditMode clears entities on the next
				// line.
				UserSafeboxUtil.confirmUploadSelected(AudioListActivity.this, new ArrayList<>(entities));
				exitEditMode();
				break;
			case R.id.pop_btn_remove:
				// The popup is dismissed before the action runs so it does not stay over the list.
				// The same step is repeated for each popup button.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.moveOneWithType(AudioListActivity.this, popupPosition,
						entities, UserSafeboxUtil.CODE_OTHER, safeType);
				break;
			case R.id.pop_btn_restore:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				saveDir = UserSafeboxUtil.getTypeRootPath(SafeType.RECORD);
				showToast(getString(R.string.ysx_save_to, saveDir));
				UserSafeboxUtil.restoreOne(AudioListActivity.this, saveDir,
						popupPosition, entities, SafeType.RECORD);
				break;
			case R.id.pop_btn_share:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.decryptOneToPath(AudioListActivity.this,
						UserSafeboxUtil.getShareDir(AppConstants.userGuid), popupPosition,
						entities, SafeType.RECORD);
				break;
			case R.id.pop_btn_cloud:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.confirmUploadOne(AudioListActivity.this, popupPosition,
						entities);
				break;
			case R.id.pop_btn_del:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserSafeboxUtil.destroyOne(confirmDialog, popupPosition, entities);
				break;
			}
		}
	};

	/**
	 * Records the position so the popup buttons know their target. The popup reuses clickListener
	 * and hides the cloud option.
	 */
	private void showPopup(View anchor, int position) {
		popupPosition = position;
		View rootView = LayoutInflater.from(AudioListActivity.this.getBaseContext())
				.inflate(R.layout.pop_layout_editrestore, null);
		Button removeBtn = (Button) rootView.findViewById(R.id.pop_btn_remove);
		Button restoreBtn = (Button) rootView
				.findViewById(R.id.pop_btn_restore);
		Button shareBtn = (Button) rootView
				.findViewById(R.id.pop_btn_share);
		Button cloudBtn = (Button) rootView.findViewById(R.id.pop_btn_cloud);
		Button delBtn = (Button) rootView.findViewById(R.id.pop_btn_del);

		removeBtn.setOnClickListener(clickListener);
		shareBtn.setOnClickListener(clickListener);
		restoreBtn.setOnClickListener(clickListener);
		cloudBtn.setOnClickListener(clickListener);
		delBtn.setOnClickListener(clickListener);

		removeBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		restoreBtn.setVisibility(View.VISIBLE);
		cloudBtn.setVisibility(View.GONE);
		delBtn.setVisibility(View.VISIBLE);

		// The popup is focusable, and a background drawable is set so a touch outside it dismisses
		// it. The offsets from PopupUtil are measured from the anchor row and the inflated
		// content.
		popupWindow = new PopupWindow(rootView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		int[] offsets = PopupUtil.getPopupOffset(anchor, rootView);
		popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START,
				offsets[0], offsets[1]);
	}

	/**
	 * 解密音频文件加载至播放进度条
	 */
	private void decryptAndOpen(final SafeboxEntity entity, final View listItem) {
		// The decrypted copy goes into a .temp folder beside the encrypted file, under the same
		// file name.
		final File file = new File(entity.getItemPath());
		final File tempDir = new File(file.getParent() + "/.temp");
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}

		final Dialog progressDialog = LoadingDialogUtil.createMessageDialog(
				AudioListActivity.this, getString(R.string.ysx_decrypting_wait));
		progressDialog.show();
		final FileCryptoManager fileCryptoManager = new FileCryptoManager(
				AudioListActivity.this, new OperationCallback() {
					@Override
					public void onStart() {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onFailed(String errMsg) {
						progressDialog.dismiss();
						playAudio(file, tempDir, listItem);
					}

					@Override
					public void onSucceeded(ArrayList<String> sourceFile) {
					}

					@Override
					public void onFinish() {
					}
				});
		final ArrayList<String> list = new ArrayList<String>();
		list.add(file.getPath());
		String tempDirPath = tempDir.getPath();
		File decryptedFile = new File(tempDirPath + "/" + file.getName());
		// A decrypted copy that already exists is reused: the dialog is closed and playback goes
		// straight to playAudio.
		if (decryptedFile.exists()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			int result = Cryptography.decrypt(file.getPath(),
					tempDirPath + File.separator + file.getName(), AppConstants.zipPassword,
					"");
			// Any nonzero result returns without playing. Only the 104 and 106 codes get handling.
			// Any other code just closes the progress dialog.
			if (result != 0) {
				// Any partial output is deleted first. FileCryptoManager then decrypts again into
				// the same folder, and its onFailed callback closes the dialog and calls
				// playAudio.
				if (result == 104) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					decryptedFile = new File(tempDirPath + File.separator + file.getName());
					FileUtil2.deleteFile(decryptedFile, false);
					fileCryptoManager.decryptFiles(SafeType.RECORD, list, tempDirPath);
				} else if (result == 106) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(AudioListActivity.this,
							getString(R.string.ysx_open_fail),
							Toast.LENGTH_LONG).show();
				} else if (progressDialog != null) {
					progressDialog.dismiss();
				}
				return;
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
		playAudio(file, tempDir, listItem);
	}

	/**
	 * Cancels the task, then the timer, and clears both fields. A second call finds nulls and does
	 * nothing, which is why callers can invoke it without checking.
	 */
	private void stopTimer() {
		if (playTimerTask != null) {
			playTimerTask.cancel();
			playTimerTask = null;
		}
		if (playTimer != null) {
			playTimer.cancel();
			playTimer.purge();
			playTimer = null;
		}
	}

	/**
	 * Shared by the title back button, onBackPressed and onKeyDown. Playback always stops. In edit
	 * mode only edit mode is left. Otherwise the .temp folder under the album path is deleted and
	 * the screen closes.
	 */
	private void handleBack() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
		stopTimer();
		if (adapter.editMode) {
			onEditCancel();
		} else {
			File tempDir = new File(albumEntity.getItemPath() + "/.temp");
			FileUtil2.deleteFile(tempDir, true);
			finish();
		}
	}

	/**
	 * Stops playback, closes any popup, switches the adapter to edit mode, swaps the title bar to
	 * its close style and slides the edit panel up.
	 */
	private void enterEditMode() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			stopTimer();
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		adapter.editMode = true;
		titleRightButton.setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		editBtnLayout.setVisibility(View.VISIBLE);
		checkAllText.setVisibility(View.VISIBLE);

		tipInfo.setText(getResources().getString(
				R.string.str_choose_select_audio_default));
		checkAllText.setText(getResources().getString(
				R.string.str_cafebox_checkall));
		Drawable endDrawable = getResources().getDrawable(
				R.drawable.ic_edited);
		endDrawable.setBounds(0, 0, endDrawable.getMinimumWidth(),
				endDrawable.getMinimumHeight());
		editButton.setCompoundDrawables(endDrawable, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_finish));
		actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
		titleLeftButton.setImageResource(R.drawable.ic_close);
		// The list is handed to the adapter again so rows redraw for edit mode.
		adapter.setItems(entities);

		// 编辑面板动画
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
				0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT,
				0f);
		animation.setDuration(500);
		editBtnLayout.setAnimation(animation);
	}

	/**
	 * The list is cleared first, so refreshButtons sees a count of 0 and disables every edit
	 * button. refreshList at the end reloads from storage, and no earlier check flags are copied
	 * over.
	 */
	private void exitEditMode() {
		entities.clear();
		selectedCount = 0;
		refreshButtons();
		adapter.editMode = false;
		editBtnLayout.setVisibility(View.GONE);
		addLayout.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.VISIBLE);
		checkAllText.setVisibility(View.GONE);
		titleRightButton.setVisibility(View.VISIBLE);
		tipInfo.setText(getResources().getString(
				R.string.str_choose_select_audio)
				+ "（" + entities.size() + "）");

		Drawable startDrawable = getResources().getDrawable(
				R.drawable.ic_editing);
		startDrawable.setBounds(0, 0, startDrawable.getMinimumWidth(),
				startDrawable.getMinimumHeight());
		editButton.setCompoundDrawables(startDrawable, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_ui_edit));
		titleLeftButton.setImageResource(R.drawable.ic_back_arraw);
		actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);

		if (albumEntity != null) {
			titleCenterText.setText(albumEntity.getItemName());
		}
		refreshList();
	}

	/**
	 * Checks all items if any is unchecked, otherwise unchecks all. With 3 items and 1 checked,
	 * the first press checks all 3 and sets the count to 3, and the next press sets it to 0. An
	 * empty list takes the uncheck branch.
	 */
	private void toggleCheckAll() {
		boolean isCheck = false;
		if (selectedCount < entities.size()) {
			isCheck = true;
			selectedCount = entities.size();
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_canel));
			for (int i = 0; i < entities.size(); i++) {
				entities.get(i).setItemIsCheck(isCheck);
			}
		} else {
			isCheck = false;
			selectedCount = 0;
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_checkall));
			for (int i = 0; i < entities.size(); i++) {
				entities.get(i).setItemIsCheck(isCheck);
			}
		}
		adapter.setItems(entities);
		refreshButtons();
	}

	private void startRecord() {
		MobclickAgent.onEvent(AudioListActivity.this.getBaseContext(),
				"frequency_record");
		Intent intent = new Intent(AudioListActivity.this,
				AudioRecordActivity.class);
		intent.putExtra("safeboxEntity", albumEntity);
		startActivity(intent);
	}

	/**
	 * Share needs exactly one selection. Restore, cloud, delete and move need at least one. A
	 * count of 2 leaves share disabled and the rest enabled.
	 */
	private void refreshButtons() {
		if (selectedCount > 0) {
			if (selectedCount == 1) {
				albumShareButton.setEnabled(true);
			} else {
				albumShareButton.setEnabled(false);
			}
			albumRestoreButton.setEnabled(true);
			albumCloudButton.setEnabled(true);
			albumDelButton.setEnabled(true);
			fileRemoveButton.setEnabled(true);
		} else {
			fileRemoveButton.setEnabled(false);
			albumRestoreButton.setEnabled(false);
			albumShareButton.setEnabled(false);
			albumCloudButton.setEnabled(false);
			albumDelButton.setEnabled(false);
		}
		tipInfo.setText(getResources().getString(
				R.string.str_choose_select_audio)
				+ "（" + selectedCount + "）");
		titleCenterText.setText(getResources().getString(
				R.string.str_cafebox_chosen)
				+ "（" + selectedCount + "）");

		// The label offers "cancel" when every item is checked, which includes an empty list with
		// a count of 0.
		if (selectedCount == entities.size()) {
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_canel));
		} else {
			checkAllText.setText(getResources().getString(
					R.string.str_cafebox_checkall));
		}
	}

	public void initHelper() {
		helper = new SharedPrefsHelper(this);
	}

	/**
	 * The player always reads the decrypted copy at tempDir/<name>, never the encrypted source.
	 */
	public void playAudio(File file, File tempDir, final View view) {
		// Recomputes the temp path the same way decryptAndOpen wrote it.
		File audio = new File(tempDir.getPath() + "/" + file.getName());
		playingPath = audio.getPath();

		// The widgets are looked up in the tapped row, so the shared fields now point at this row.
		seekBar = (SeekBar) view
				.findViewById(R.id.sbAudioPlayer);
		playPauseButton = (ImageButton) view.findViewById(R.id.ibAudioPlay_Pause);
		beginTimeText = (TextView) view.findViewById(R.id.tvAudioBeginTime);
		lastTimeText = (TextView) view.findViewById(R.id.tvAudioLastTime);
		playPauseButton.setImageResource(R.drawable.btn_icon_audio_list_play);

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			stopTimer();
		}

		// 如果当前是选中的view进入播放状态,不是的话删除之前的view之后加入选中view
		if (playingView == null) {
			playingView = view;
			((LinearLayout) view.findViewById(R.id.llAudioPlayLayout))
					.setVisibility(View.VISIBLE);
		} else {
			// 关闭当前正在播放的layout
			LinearLayout llAudioPlayLayout = (LinearLayout) playingView
					.findViewById(R.id.llAudioPlayLayout);
			// 打开此次点开的layout
			LinearLayout clickedPlayLayout = (LinearLayout) view
					.findViewById(R.id.llAudioPlayLayout);
			if (clickedPlayLayout.getVisibility() == View.VISIBLE) {
				llAudioPlayLayout.setVisibility(View.GONE);
				clickedPlayLayout.setVisibility(View.GONE);
			} else {
				llAudioPlayLayout.setVisibility(View.GONE);
				clickedPlayLayout.setVisibility(View.VISIBLE);
			}
			playingView = view;
		}

		// prepare() runs on the calling UI thread. An IOException is only logged, and the duration
		// is read afterwards either way. Playback itself starts later in onClick.
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(playingPath);
			mediaPlayer.prepare();
			stopTimer();
		} catch (IOException e) {
			e.printStackTrace();
		}
		duration = mediaPlayer.getDuration();
		beginTimeText.setText("00:00");
		lastTimeText.setText("-" + timeFormat(duration));
		seekBar.setMax(duration);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Only user drags seek the player. The handler's own setProgress calls would
				// otherwise seek back into the stream every 10 ms.
				if (fromUser) {
					mediaPlayer.seekTo(progress);
				}
			}
		});
	}

	/**
	 * Binds the edit panel and list views and wires them to clickListener. When the list has no
	 * rows it shows emptyGridView.
	 */
	public void bindEditViews() {

		editButton = (Button) findViewById(R.id.ibEditBegin);
		editBtnLayout = (LinearLayout) findViewById(R.id.llEditBtnArea);
		actionBar = (RelativeLayout) findViewById(R.id.action_bar_audio_list);
		fileRemoveButton = (Button) findViewById(R.id.btnFileRemove);
		albumRestoreButton = (Button) findViewById(R.id.btnAlbumRestore);
		albumShareButton = (Button) findViewById(R.id.btnAlbumShare);
		albumCloudButton = (Button) findViewById(R.id.btnAlbumCloud);
		albumDelButton = (Button) findViewById(R.id.btnAlbumDel);
		addFileButton = (Button) findViewById(R.id.btn_addfile);
		addLayout = (LinearLayout) findViewById(R.id.layout_add);
		tipInfo = (TextView) findViewById(R.id.tip_info);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setEmptyView(findViewById(R.id.emptyGridView));

		editButton.setOnClickListener(clickListener);
		fileRemoveButton.setOnClickListener(clickListener);
		albumRestoreButton.setOnClickListener(clickListener);
		albumCloudButton.setOnClickListener(clickListener);
		albumDelButton.setOnClickListener(clickListener);
		addFileButton.setOnClickListener(clickListener);
		albumShareButton.setOnClickListener(clickListener);
	}

	public void bindTitleViews() {
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleCenterText = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageButton) findViewById(R.id.title_right);
		checkAllText = (TextView) findViewById(R.id.tv_edit_checkall);

		checkAllText.setOnClickListener(clickListener);
		titleLeftButton.setOnClickListener(clickListener);
		titleRightButton.setOnClickListener(clickListener);
	}

	public void showAddLayout() {
		// 显示必要的功能区
		addLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the album from the "Entity" extra. handleBack and onResume build paths from
	 * albumEntity without a null check, so the launching intent has to carry it.
	 */
	public void initTitleBar() {
		titleRightButton.setImageResource(R.drawable.ic_recorder);
		titleRightButton.setVisibility(View.VISIBLE);
		albumEntity = (SafeboxEntity) getIntent().getSerializableExtra("Entity");
		if (albumEntity != null) {
			titleCenterText.setText(albumEntity.getItemName());
		}
	}

	/**
	 * When playback completes, the button shows the play icon again and polling stops, so the
	 * handler gets no more positions.
	 */
	public void initPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放完成按钮变为播放按钮
				playPauseButton
						.setImageResource(R.drawable.btn_icon_audio_list_play);
				stopTimer();
			}
		});

		confirmDialog = new SafeboxDialog(this, new ResultCallback() {

			@Override
			public void onResult(String result) {
			}

			@Override
			public void onFinished() {
				exitEditMode();
				refreshList();
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_audio_list;
	}

	/**
	 * Reloads the album and shows the count in the tip, so 4 items give "…（4）". With no items the
	 * edit button and the tip are hidden.
	 */
	public void refreshList() {
		entities = loadEntities();
		if (entities.size() > 0) {
			editButton.setVisibility(View.VISIBLE);
			tipInfo.setVisibility(View.VISIBLE);
			tipInfo.setText(getString(R.string.str_audio_encry) + "（" + entities.size()
					+ "）");
		} else {
			editButton.setVisibility(View.GONE);
			tipInfo.setVisibility(View.INVISIBLE);
		}
		adapter.setItems(entities);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Both branches list the album the same way. When an old list exists, each new item copies the
	 * check flag of the old item with an equal path, so a checked file stays checked across
	 * reloads. The match is a nested loop over both lists.
	 */
	public ArrayList<SafeboxEntity> loadEntities() {
		ArrayList<SafeboxEntity> tempEntities = new ArrayList<SafeboxEntity>();
		if (entities == null) {
			tempEntities = UserSafeboxUtil.listFilesOf(albumEntity, safeType);
		} else {
			tempEntities = UserSafeboxUtil.listFilesOf(albumEntity, safeType);
			// 将原有的check状态和新数组中的状态做比较，如果原有的check为true,新的设置为true
			for (SafeboxEntity temp : tempEntities) {
				for (SafeboxEntity temp2 : entities) {
					if (temp.getItemPath().equals(temp2.getItemPath())) {
						temp.setItemIsCheck(temp2.isItemIsCheck());
					}
				}
			}
		}
		return tempEntities;
	}

	/**
	 * Must run after bindEditViews, because it uses listView.
	 */
	public void initListView() {
		adapter = new AudioListAdapter(AudioListActivity.this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				boolean isCheck = true;
				SafeboxEntity entity = entities.get(position);
				AudioListAdapter.AudioItemHolder holder = (AudioListAdapter.AudioItemHolder) view
						.getTag();

				// In edit mode a tap flips the check flag, changes selectedCount by one and sets
				// the row's checkbox directly instead of redrawing the list.
				if (adapter.editMode) {
					if (entity.isItemIsCheck()) {
						isCheck = false;
						selectedCount--;
					} else {
						isCheck = true;
						selectedCount++;
					}
					entity.setItemIsCheck(isCheck);
					holder.checkBox.setChecked(isCheck);
					refreshButtons();
				} else {
					decryptAndOpen(entity, view);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// The popup opens first, then edit mode is left. Leaving edit mode reloads
				// entities, and popupPosition indexes that reloaded list. Returning true consumes
				// the long press, so no item click follows.
				showPopup(view, position);
				onEditCancel();
				return true;
			}
		});
	}

	public void onEditCancel() {
		exitEditMode();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK are handled. Code 50 leaves edit mode, and code 58880
		// encrypts the returned paths into this album.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 50:
				onEditCancel();
				break;
			case 58880:
				// 增加音频
				ArrayList<String> addItems = data.getStringArrayListExtra("paths");
				if (addItems != null && addItems.size() > 0) {
					UserSafeboxUtil.encryptPaths(AudioListActivity.this, addItems,
							albumEntity.getItemPath());
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * Play and pause for the row's button. v must be an ImageButton. A cast failure or a player
	 * error is caught and logged.
	 */
	@Override
	public void onClick(View v) {
		try {
			final ImageButton imageButton = (ImageButton) v;
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				imageButton.setImageResource(R.drawable.btn_icon_audio_list_play);
			} else {
				imageButton
						.setImageResource(R.drawable.btn_icon_audio_list_pause);
				mediaPlayer.start();

				// The position is polled every 10 ms from the timer thread and handed to the UI
				// thread through the handler. Views are only touched there. Any earlier timer is
				// cancelled first.
				stopTimer();
				playTimer = new Timer();
				playTimerTask = new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = mediaPlayer.getCurrentPosition();
						handler.sendMessage(msg);
					}
				};
				// No delay and a 10 ms period, so the first position is posted at once.
				playTimer.schedule(playTimerTask, 0, 10);
			}
		} catch (Exception e) {
			Log.e("playError", e + "");
		}
	}

	@Override
	protected void onCreateView(View view) {

		initHelper();
		bindEditViews();
		bindTitleViews();
		showAddLayout();
		initTitleBar();
		initListView();
		initPlayer();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs handleBack. Returning false leaves every key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
		}
		return false;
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
		// Decrypted copies are deleted on every resume, so each playback after returning decrypts
		// again. The list is then reloaded to pick up changes made by other screens.
		File tempDir = new File(albumEntity.getItemPath() + "/.temp");
		FileUtil2.deleteFile(tempDir, true);
		refreshList();
	}

}
