/*
 * Lists the encrypted audio items of one safebox folder, lets the user check them in an edit mode
 * to move, restore, share, upload or destroy them, and plays a tapped item inline. The folder
 * comes from the "Entity" intent extra, and updateData rebuilds the entities list from
 * UserSafeboxUtil on resume and after edits, carrying check flags over by path. Playback decrypts
 * the file into a .temp folder under its parent, then showPlayLayoutDetail prepares the one shared
 * MediaPlayer and expands the tapped row's controls. A Timer feeds the player position to
 * progressHandler to move the seek bar, and stopPlayback cancels that timer.
 */
package com.jalnedex.activity.audio;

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
import android.view.ViewGroup.LayoutParams;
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
import com.jalnedex.constants.AppConfig;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.ActivityHelper;
import com.jalnedex.util.DecryptCallback;
import com.jalnedex.util.DecryptTask;
import com.jalnedex.util.DialogFactory;
import com.jalnedex.util.FileUtil;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.PopupPositionUtil;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.NewFileDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class AudioListActivity extends BaseNetActivity implements AudioActionListener {

	private ActivityHelper helper;
	private TextView titleCenterView,checkAllView;
	private ImageButton titleLeftButton,titleRightButton;
	private Button editButton, addFileButton;
	private TextView tipInfoView;
	private ListView listView;
	
	/**
	 * Number of checked rows, kept in step by row taps, toggleCheckAll and exitEditMode;
	 * refreshSelectionState reads it to enable the action buttons.
	 */
	private int selectedCount = 0;
	private PopupWindow popupWindow;
	/**
	 * Row index captured by showPopupMenu and used by every pop_btn_* action in clickListener.
	 */
	private int selectedPosition;
	private AudioListAdapter adapter;
	private LinearLayout editBtnArea, addLayout;
	private RelativeLayout actionBar;
	private Button fileRemoveButton,albumRestoreButton,albumShareButton,albumCloudButton,albumDelButton;
	
	private NewFileDialog newFileDialog;
    /**
     * Row whose player controls are currently expanded, or null when none is open;
     * showPlayLayoutDetail and the add and record buttons use it to collapse the previous row.
     */
    private View playingView = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Path of the decrypted copy inside the .temp folder that the MediaPlayer is given as its data
     * source.
     */
    private String playingPath = null;
    private SeekBar seekBar = null;
    private ImageButton playPauseButton = null;
    private TextView lastTimeView = null, beginTimeView = null;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Length in milliseconds from the last prepared file; progressHandler treats a position at or
     * past it as the end of playback.
     */
    private int duration = 0;
	
	/**
	 * Current rows of the folder and the list passed to the adapter and to each UserSafeboxUtil
	 * action; updateData replaces the reference, so other code must not keep an old copy.
	 */
	private ArrayList<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
	/**
	 * The folder being shown, read from the "Entity" intent extra; its item path is used for
	 * listing, importing and the .temp directory that is cleaned up.
	 */
	private SafeboxEntity safeboxEntity;
    private SafeType safeType = SafeType.RECORD;
    /**
     * Last restore target directory, recomputed on each restore and shown to the user in a toast.
     */
    private String saveDir = null;
	
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity; this
	 * lets the TimerTask thread hand positions over for view updates. msg.what carries the
	 * position in milliseconds.
	 */
	Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// With duration 65000, a position of 30000 shows "00:30" and "-00:35"; a position of
			// 65000 or more only cancels the timer.
			if (msg.what >= duration){
				stopPlayback();
			}else{
				if (mediaPlayer.isPlaying()) {
					seekBar.setProgress(msg.what);
					beginTimeView.setText(formatTime(mediaPlayer.getCurrentPosition()));
					lastTimeView.setText("-" + formatTime(duration - mediaPlayer.getCurrentPosition()));
				}
			}
			
			super.handleMessage(msg);
		}
	};

	private String formatTime(int timeMs) {
		// Formats milliseconds as minutes and seconds, for example 65000 gives "01:05"; an hour or
		// more shows only the minutes and seconds within the hour, such as 3661000 giving "01:01".
		SimpleDateFormat df = new SimpleDateFormat("mm:ss");
		// the value is a duration, so it must not be shifted by the local time zone
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(timeMs);
	}
	
    /**
     * Cancels only the progress timer and its task; callers stop, pause or reset the MediaPlayer
     * themselves. Safe to call repeatedly because each field is null-checked and cleared.
     */
    private void stopPlayback() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            // purge drops the cancelled tasks from the timer queue before the reference is
            // released.
            timer.purge();
            timer = null;
        }
    }

	/**
	 * The overridden network callbacks have no work to do on this screen.
	 */
	@Override
	protected void onHttpStart(int s) {

	}

	@Override
	protected void onHttpSuccess(int type, String responseString) {

	}

	@Override
	protected void onHttpLoading(int arg0, long arg1, long arg2,
			boolean arg3) {

	}

	@Override
	protected void onHttpFailure(int type, String errorCode) {

	}

	/**
	 * Single click handler for the title bar, the edit bar, the add button and the long-press
	 * popup buttons, dispatched by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				handleBack();
				break;
			case R.id.title_right:
				// Collapses any open player row and stops playback before the recorder opens, so
				// no audio keeps playing behind it.
				MobclickAgent.onEvent(getBaseContext(), "frequency_right_add");
				///隐藏播放控件并停止播放
				if (playingView != null){
					if (mediaPlayer.isPlaying()){
						mediaPlayer.stop();
						mediaPlayer.reset();
						stopPlayback();
					}
					LinearLayout playItemLayaout = (LinearLayout) playingView.findViewById(R.id.llAudioPlayLayout);;
					playItemLayaout.setVisibility(View.GONE);
					playingView = null;
				}
				
				openRecorder();
				break;
			// Edit-bar actions pass the whole entities list with its check flags to
			// UserSafeboxUtil; the popup actions below pass selectedPosition instead.
			case R.id.btnFileRemove:
				MobclickAgent.onEvent(getBaseContext(), "frequency_edit_move");
				UserSafeboxUtil.move(AudioListActivity.this,
						entities, UserSafeboxUtil.REQUEST_CODE_MOVE, safeType);
				break;
			case R.id.ibEditBegin:
				MobclickAgent.onEvent(getBaseContext(), "frequency_edit");
				if (adapter.isEditMode) {
					exitEditMode();
				} else {
					enterEditMode();
				}
				break;
			case R.id.btnAlbumRestore:
				MobclickAgent.onEvent(getBaseContext(), "frequency_edit_restore");
				// The restore directory is computed first so the toast can name it before the
				// restore starts.
				saveDir = UserSafeboxUtil.getRestoreDir(SafeType.RECORD);
                AudioListActivity.this.showToast(getString(R.string.ysx_save_to, saveDir));
				UserSafeboxUtil.restore(AudioListActivity.this, saveDir,
						entities, SafeType.RECORD);
				break;
			case R.id.btnAlbumShare:
				UserSafeboxUtil.share(AudioListActivity.this,
						UserSafeboxUtil.getSharePath(AppConfig.SHARE_FOLDER),
						entities, SafeType.RECORD);
				break;
			case R.id.btnAlbumCloud: 
				MobclickAgent.onEvent(getBaseContext(), "frequency_edit_uploaded_to_cloud");
				// Cloud upload and destroy leave edit mode right away, which clears entities and
				// reloads the list.
				UserSafeboxUtil.uploadToCloud(AudioListActivity.this, entities);
				exitEditMode();
				break;
			case R.id.btnAlbumDel: 
				MobclickAgent.onEvent(getBaseContext(), "frequency_edit_destroy");
				UserSafeboxUtil.destroy(newFileDialog, entities);
				exitEditMode();
				break;
			case R.id.tv_edit_checkall:
				toggleCheckAll();
				break;
			case R.id.btn_addfile:
				///隐藏播放控件并停止播放
				if (playingView != null){
					if (mediaPlayer.isPlaying()){
						mediaPlayer.stop();
						mediaPlayer.reset();
						stopPlayback();
					}
					LinearLayout playItemLayaout = (LinearLayout) playingView.findViewById(R.id.llAudioPlayLayout);;
					playItemLayaout.setVisibility(View.GONE);
					playingView = null;
				}
				// 58880 is the request code that onActivityResult matches to import the paths
				// picked in the selector.
				startActivityForResult(new Intent(AudioListActivity.this, SelectorForAudioAlbumList.class), 58880);
				break;
			case R.id.pop_btn_remove:
				if (popupWindow != null)
					popupWindow.dismiss();
				UserSafeboxUtil.move(AudioListActivity.this, selectedPosition, entities, UserSafeboxUtil.REQUEST_CODE_MOVE, safeType);
				break;
			case R.id.pop_btn_restore:
				if (popupWindow != null)
					popupWindow.dismiss();
				saveDir = UserSafeboxUtil.getRestoreDir(SafeType.RECORD);
                AudioListActivity.this.showToast(getString(R.string.ysx_save_to, saveDir));
				UserSafeboxUtil.restore(AudioListActivity.this,
						saveDir, selectedPosition, entities,
						SafeType.RECORD);
				break;
			case R.id.pop_btn_share:
				if (popupWindow != null)
					popupWindow.dismiss();
				UserSafeboxUtil.share(AudioListActivity.this,UserSafeboxUtil.getSharePath(AppConfig.SHARE_FOLDER),selectedPosition, entities, SafeType.RECORD);
				break;
			case R.id.pop_btn_cloud:
				if (popupWindow != null)
					popupWindow.dismiss();
				UserSafeboxUtil.uploadToCloud(AudioListActivity.this, selectedPosition, entities);
				break;
			case R.id.pop_btn_del:
				if (popupWindow != null)
					popupWindow.dismiss();
				UserSafeboxUtil.destroy(newFileDialog, selectedPosition, entities);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the long-press menu for one row with all five actions visible and shows it at the
	 * spot PopupPositionUtil computes from the row and the inflated menu.
	 */
	private void showPopupMenu(View v, int position) {
		selectedPosition = position;
		View popupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_layout_editrestore, null);
		Button popRestoreBtn = (Button) popupView.findViewById(R.id.pop_btn_restore);
		Button popRemoveBtn = (Button) popupView.findViewById(R.id.pop_btn_remove);
		Button popShareBtn = (Button) popupView.findViewById(R.id.pop_btn_share);
		Button popCloudBtn = (Button) popupView.findViewById(R.id.pop_btn_cloud);
		Button popDelBtn = (Button) popupView.findViewById(R.id.pop_btn_del);
		
		popRestoreBtn.setOnClickListener(clickListener);
		popRemoveBtn.setOnClickListener(clickListener);
		popShareBtn.setOnClickListener(clickListener);
		popCloudBtn.setOnClickListener(clickListener);
		popDelBtn.setOnClickListener(clickListener);
		popRemoveBtn.setVisibility(View.VISIBLE);
		popShareBtn.setVisibility(View.VISIBLE);
		popRestoreBtn.setVisibility(View.VISIBLE);
		popCloudBtn.setVisibility(View.VISIBLE);
		popDelBtn.setVisibility(View.VISIBLE);

		popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// A background drawable is set so the focusable popup can be dismissed by touches outside
		// it.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		int[] position1 = PopupPositionUtil.calculatePosition(v, popupView);

		popupWindow.showAtLocation((View)v, Gravity.START | Gravity.TOP, position1[0],
				position1[1]);
	}
	
	/**
	 * Decrypts the item into a .temp folder beside it and then opens its player row. An existing
	 * decrypted copy is reused without decrypting again; otherwise the return code of
	 * Cryptography.decryptFile picks the path.
	 */
	private void playEntity(final SafeboxEntity entity, final View v) {
		final File sourceFile = new File(entity.getItemPath());
		final File tempDir = new File(sourceFile.getParent() + "/.temp");
        // mkdir creates only the last level, which is enough because the parent folder already
        // holds the source file.
        if(!tempDir.exists()){
        	tempDir.mkdir();
        }
        final Dialog dialog = DialogFactory.createProgressDialog(AudioListActivity.this, getString(R.string.ysx_decrypting_wait));
        dialog.show();
        // This asynchronous task is used only in the 104 branch below; its onSuccess closes the
        // dialog and opens the player row.
        DecryptTask decryptTask = new DecryptTask(AudioListActivity.this, new DecryptCallback(){

			@Override
			public void onFilesDecrypted(ArrayList<String> success) {
				
			}

			@Override
			public void onSuccess(String dir) {
				dialog.dismiss();
				showPlayLayoutDetail(sourceFile,tempDir, v);
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailed() {
				
			}

			@Override
			public void onCancelled() {
				
			}
        });
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(sourceFile.getPath());
        // A copy left by an earlier play is reused, so only the dialog is closed before falling
        // through to showPlayLayoutDetail.
        if(new File(tempDir.getPath() + "/" + sourceFile.getName()).exists()){
        	if(dialog != null){
        		dialog.dismiss();
        	}
        }else{
            // Synchronous decryption runs on the UI thread while the progress dialog is showing.
            // The returned code decides the next step: 0 plays the file directly, and any unlisted
            // code closes the dialog and returns without playing.
            int result = Cryptography.decryptFile(sourceFile.getPath(), tempDir.getPath()
    				+ File.separator + sourceFile.getName(), AppConfig.CRYPTO_KEY, "");
        	switch (result) {
			case 0:
    			if(dialog != null){
            		dialog.dismiss();
            	}
				break;
			// On 104 the partial output is deleted and the same path is handed to DecryptTask, and
			// the method returns so playback starts only from its onSuccess callback.
			case 104:
				if(dialog != null){
	        		dialog.dismiss();
	        	}
				FileUtil.delete(new File(tempDir.getPath() + File.separator + sourceFile.getName()), false);
				decryptTask.decrypt(SafeType.RECORD, paths, tempDir.getPath());
				return;
			// On 106 the user is told the file cannot be opened and nothing is played.
			case 106:
				if(dialog != null){
    				dialog.dismiss();
				}
                Toast.makeText(AudioListActivity.this, getString(R.string.ysx_open_fail), Toast.LENGTH_LONG).show();
				return;
		    default:
				if(dialog != null){
    				dialog.dismiss();
				}
				return;
			}
        }
        // Reached after a reused copy or a result of 0.
        showPlayLayoutDetail(sourceFile,tempDir, v);
        
	}
	
	/**
	 * Stops any playback, dismisses the popup, and turns the list into a checkable selection with
	 * the edit bar, the check-all toggle and the close icon shown.
	 */
	private void enterEditMode() {
		///隐藏播放控件并停止播放
		if (mediaPlayer.isPlaying()){
			mediaPlayer.stop();
			mediaPlayer.reset();
			stopPlayback();
		}
		
		if (popupWindow != null)
			popupWindow.dismiss();
		adapter.isEditMode = true;
		titleRightButton.setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		editBtnArea.setVisibility(View.VISIBLE);
		checkAllView.setVisibility(View.VISIBLE);
		tipInfoView.setText(getResources().getString(R.string.str_choose_select_audio_default));
		checkAllView.setText(getResources().getString(R.string.str_cafebox_checkall));
		Drawable drawable= getResources().getDrawable(R.drawable.ic_edited);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		editButton.setCompoundDrawables(drawable, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_finish));
		actionBar.setBackgroundResource(R.drawable.bg_common_top_actionbar);
		titleLeftButton.setImageResource(R.drawable.ic_close);
		adapter.setData(entities);
		// Slides the edit bar up from one parent height below its spot to its place over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
		animation.setDuration(500);
		editBtnArea.setAnimation(animation);
	}

	/**
	 * Clears all selection state first so refreshSelectionState disables the actions, restores the
	 * normal title bar and add area, then reloads the list. Since entities is emptied before
	 * updateData, uData has no earlier flags to carry over.
	 */
	private void exitEditMode() {
		entities.clear();
		selectedCount = 0;
		refreshSelectionState();
		adapter.isEditMode = false;
		editBtnArea.setVisibility(View.GONE);
		addLayout.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.VISIBLE);
		checkAllView.setVisibility(View.GONE);
		titleRightButton.setVisibility(View.VISIBLE);
		// Shows a count of zero here because entities was just cleared; updateData later sets a
		// new tip when the folder still has items.
		tipInfoView.setText(getResources().getString(R.string.str_choose_select_audio) + "（" + entities.size() + "）");
		Drawable drawable= getResources().getDrawable(R.drawable.ic_editing);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		editButton.setCompoundDrawables(drawable, null, null, null);
		editButton.setText(getResources().getString(R.string.ysx_ui_edit));
		titleLeftButton.setImageResource(R.drawable.ic_back_arraw);
		actionBar.setBackgroundResource(R.drawable.bg_common_actionbar);
		if(safeboxEntity!=null){
		titleCenterView.setText(safeboxEntity.getItemName());}
		updateData();
	}
	
	/**
	 * If fewer than all rows are checked, it checks every row; otherwise it unchecks them all.
	 * With 3 rows and 1 checked, selectedCount becomes 3 and the label switches to cancel.
	 */
	private void toggleCheckAll() {
		if (selectedCount < entities.size()) {
			selectedCount = entities.size();
			checkAllView.setText(getResources().getString(R.string.str_cafebox_canel));
			for (int i = 0; i < entities.size(); i++) {
				entities.get(i).setItemIsCheck(true);
			}
		} else {
			selectedCount = 0;
			checkAllView.setText(getResources().getString(R.string.str_cafebox_checkall));
			for (int i = 0; i < entities.size(); i++) {
				entities.get(i).setItemIsCheck(false);
			}
		}
		adapter.setData(entities);
		refreshSelectionState();

	}
	
	private void openRecorder() {
		MobclickAgent.onEvent(getBaseContext(), "frequency_record");
		Intent recordIntent = new Intent(this, AudioRecordActivity.class);
		// The recorder receives the current folder under the "safeboxEntity" key.
		recordIntent.putExtra("safeboxEntity", safeboxEntity);
		startActivity(recordIntent);
		
	}

	/**
	 * Enables the actions only when at least one row is checked; share is enabled only for exactly
	 * one, so 2 checked rows enable restore, cloud, delete and move but not share. It also updates
	 * both counters and the check-all label.
	 */
	private void refreshSelectionState() {
		if (selectedCount > 0) {
			if (selectedCount == 1)//多选分享给限制
				albumShareButton.setEnabled(true);
			else
				albumShareButton.setEnabled(false);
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
		tipInfoView.setText(getResources().getString(R.string.str_choose_select_audio) + "（" + selectedCount + "）");
		titleCenterView.setText(getResources().getString(R.string.str_cafebox_chosen) + "（" + selectedCount + "）");
		// When entities is empty and nothing is checked, both sides are 0, so the label offers
		// cancel.
		if (selectedCount == entities.size())
			checkAllView.setText(getResources().getString(R.string.str_cafebox_canel));
		else
			checkAllView.setText(getResources().getString(R.string.str_cafebox_checkall));
	}

	@Override
	protected void onCreateView(View view) {
		initDefault();
		initUIView();
		initTopUIView();
		refreshUIView();
		refreshTopUIView();
		initData();
		refreshData();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_audio_list;
	}

	public void initDefault() {
		helper = new ActivityHelper(this);
	}

	public void initTopUIView() {
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleCenterView = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageButton) findViewById(R.id.title_right);
		checkAllView = (TextView) findViewById(R.id.tv_edit_checkall);
		checkAllView.setOnClickListener(clickListener);
		titleLeftButton.setOnClickListener(clickListener);
		titleRightButton.setOnClickListener(clickListener);
	}

	public void refreshTopUIView() {
		titleRightButton.setImageResource(R.drawable.ic_recorder);
		// The folder entity must be present for onResume, updateData and handleBack, which read
		// its item path.
		safeboxEntity = (SafeboxEntity) getIntent().getSerializableExtra("Entity");
		if(safeboxEntity!=null){
		titleCenterView.setText(safeboxEntity.getItemName());}
	}

	public void initUIView() {
		editButton = (Button) findViewById(R.id.ibEditBegin);
		editBtnArea = (LinearLayout) findViewById(R.id.llEditBtnArea);
		actionBar = (RelativeLayout)findViewById(R.id.action_bar_audio_list);
		fileRemoveButton =  (Button)findViewById(R.id.btnFileRemove);
        albumRestoreButton =  (Button)findViewById(R.id.btnAlbumRestore);
        albumShareButton = (Button) findViewById(R.id.btnAlbumShare);
        albumCloudButton = (Button) findViewById(R.id.btnAlbumCloud);
        albumDelButton =  (Button)findViewById(R.id.btnAlbumDel);
        addFileButton = (Button)findViewById(R.id.btn_addfile);
        addLayout = (LinearLayout) findViewById(R.id.layout_add);
		tipInfoView = (TextView) findViewById(R.id.tip_info);
		listView = (ListView)findViewById(R.id.list_view);
		// The list shows the emptyGridView view whenever the adapter has no rows.
		listView.setEmptyView(findViewById(R.id.emptyGridView));//设置如果为空执行的视图
		
		

		editButton.setOnClickListener(clickListener);
		fileRemoveButton.setOnClickListener(clickListener);
		albumRestoreButton.setOnClickListener(clickListener);
		albumCloudButton.setOnClickListener(clickListener);
		albumDelButton.setOnClickListener(clickListener);
		addFileButton.setOnClickListener(clickListener);
		albumShareButton.setOnClickListener(clickListener);
	}

	public void refreshUIView() {
		addLayout.setVisibility(View.VISIBLE);
	}

	public void refreshData() {
		// The one MediaPlayer used for every row; each play resets it and loads a new data source.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				// At the end of a file the row button returns to the play icon and the progress
				// timer is stopped.
				playPauseButton.setImageResource(R.drawable.btn_icon_audio_list_play);
				stopPlayback();
			}
			
		});
		newFileDialog = new NewFileDialog(this, new PathSelectCallback(){

			@Override
			public void onPathSelected(String selectedPath) {
				
			}

			// After the destroy dialog is confirmed the screen leaves edit mode and reloads;
			// exitEditMode already calls updateData, so the list is read twice.
			@Override
			public void onConfirm() {
				exitEditMode();
				updateData();
			}
			
		});
	}
	
	/**
	 * Reads the folder's rows again from UserSafeboxUtil and, for each new row whose path matches
	 * a current row, copies that row's check flag, so selections survive a reload. Both branches
	 * call listEntities.
	 */
	public ArrayList<SafeboxEntity> uData() {
		ArrayList<SafeboxEntity> result = new ArrayList<SafeboxEntity>();
		if (this.entities == null) {
			result = UserSafeboxUtil.listEntities(safeboxEntity,safeType);
		} else {
			result = UserSafeboxUtil.listEntities(safeboxEntity,safeType);
			for (SafeboxEntity mentity : result) {
				for (SafeboxEntity entity : entities) {
					if (mentity.getItemPath().equals(entity.getItemPath())) {
						mentity.setItemIsCheck(entity.isItemIsCheck());
					}
				}
			}
		
		}
		return result;
	}
	
	/**
	 * Swaps in the freshly read list, hides the edit button and tip when the folder is empty, and
	 * pushes the list to the adapter.
	 */
	public void updateData() {
		entities = uData();
		if (entities.size() > 0) {

			editButton.setVisibility(View.VISIBLE);
			tipInfoView.setVisibility(View.VISIBLE);
			tipInfoView.setText(getString(R.string.str_audio_encry) + "（" + entities.size() + "）");
		} else {
			editButton.setVisibility(View.GONE);
			tipInfoView.setVisibility(View.INVISIBLE);
		}
		adapter.setData(entities);
		adapter.notifyDataSetChanged();
	}
	
	public void initData() {
		adapter = new AudioListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Positions line up with entities because the adapter is always given this same
				// list.
				final SafeboxEntity entity = entities.get(position);
				AudioListAdapter.ViewHolder holder = (AudioListAdapter.ViewHolder) view.getTag();
				if (adapter.isEditMode) {
					boolean selected;
					// In edit mode a tap flips the row's flag and moves selectedCount up or down
					// by one, so the counter matches the flags.
					if (entity.isItemIsCheck()) {
						selectedCount--;
						selected = false;
					} else {
						selectedCount++;
						selected = true;
					}
					entity.setItemIsCheck(selected);
					holder.checkBox.setChecked(selected);
					refreshSelectionState();
				} else {
					playEntity(entity, view);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
				// The popup is shown before exitEditMode, so the menu's selectedPosition indexes
				// into the list that exitEditMode reloads.
				showPopupMenu(v, arg2);
				exitEditMode();
				return true;
			}

		});
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}
	
	/**
	 * Only the back key is treated as back here and reported as handled; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		handleBack();
		return true;
	}
	
	/**
	 * Stops and resets the player and cancels the timer on every back action. In edit mode back
	 * only leaves edit mode; otherwise the folder's .temp directory is deleted and the activity
	 * finishes.
	 */
	private void handleBack(){
		if (mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
		stopPlayback();
		if (adapter.isEditMode) {
            exitEditMode();	
        }else{
    		File tempDir = new File(safeboxEntity.getItemPath() + "/.temp");
    		FileUtil.delete(tempDir, true);
    		AudioListActivity.this.finish();
        }
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Deletes leftover decrypted copies under the folder, then reloads so items added by the
		// recorder or an import appear.
		File tempDir = new File(safeboxEntity.getItemPath() + "/.temp");
		FileUtil.delete(tempDir, true);
		this.updateData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    /**
     * Leaving edit mode also reloads the list through updateData.
     */
    public void refreshRestoreData() {
    	exitEditMode();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; 58880 imports the picked paths into the current
		// folder, and 50 leaves edit mode.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 58880:
				ArrayList<String> paths = data.getStringArrayListExtra("paths");
				if(paths != null && paths.size() > 0){
					UserSafeboxUtil.importFiles(AudioListActivity.this, paths, safeboxEntity.getItemPath());
				}
				break;
			case 50:
				exitEditMode();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		try{
			ImageButton ibPlayerControl = (ImageButton) v;
			if (mediaPlayer.isPlaying()){
				mediaPlayer.pause();
	        	ibPlayerControl.setImageResource(R.drawable.btn_icon_audio_list_play);
	        } else {
	        	ibPlayerControl.setImageResource(R.drawable.btn_icon_audio_list_pause);
	        	mediaPlayer.start();

	        	// A new Timer is created on every resume from pause; any previous one is
	        	// cancelled first.
	        	stopPlayback();
	        	timer = new Timer();
	            timerTask = new TimerTask() {

	                @Override
	                public void run() {
	                	Message msg = new Message();
	                	msg.what = mediaPlayer.getCurrentPosition();
	                    progressHandler.sendMessage(msg);
	                }
	            };
	            // Starts at once and posts the position every 10 ms for the seek bar and time
	            // labels.
	            timer.schedule(timerTask, 0, 10);
	        }
		} catch (Exception e){
			Log.e("playError", "" + e);
		}
	}
	
	/**
	 * Binds the row's player views, stops any current playback, and switches which row shows its
	 * controls. Tapping the row whose controls are already open collapses it. It then prepares the
	 * decrypted copy and shows the full length; playback itself starts from onClick.
	 */
	public void showPlayLayoutDetail(final File sourceFile, final File tempDir, View v) {
		playingPath = new File(tempDir.getPath() + "/" + sourceFile.getName()).getPath();
		seekBar = (SeekBar) v.findViewById(R.id.sbAudioPlayer);
        playPauseButton = (ImageButton) v.findViewById(R.id.ibAudioPlay_Pause);
        beginTimeView = (TextView) v.findViewById(R.id.tvAudioBeginTime);
        lastTimeView = (TextView) v.findViewById(R.id.tvAudioLastTime);

        playPauseButton.setImageResource(R.drawable.btn_icon_audio_list_play);
        if (mediaPlayer.isPlaying()){
        	mediaPlayer.stop();
        	mediaPlayer.reset();
        	stopPlayback();
        }

        if (playingView == null){
        	playingView = v;
            LinearLayout playItemLayaout = (LinearLayout) playingView.findViewById(R.id.llAudioPlayLayout);;
            playItemLayaout.setVisibility(View.VISIBLE);
        }else{
            LinearLayout lastPlayingLayout = (LinearLayout) playingView.findViewById(R.id.llAudioPlayLayout);;
            LinearLayout playItemLayaout = (LinearLayout) v.findViewById(R.id.llAudioPlayLayout);;
            // When the tapped row is already open both layouts are hidden, which closes the
            // player; otherwise the old row closes and the new one opens.
            if (playItemLayaout.getVisibility() == View.VISIBLE){
            	lastPlayingLayout.setVisibility(View.GONE);
            	playItemLayaout.setVisibility(View.GONE);
            } else{
            	lastPlayingLayout.setVisibility(View.GONE);
            	playItemLayaout.setVisibility(View.VISIBLE);
            }

            playingView = v;
        }
        try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(playingPath);
			// prepare runs synchronously, so getDuration below reads the loaded file's length; on
			// IOException the trace is printed and the method continues.
			mediaPlayer.prepare();
			stopPlayback();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        duration = mediaPlayer.getDuration();
        beginTimeView.setText("00:00");
        lastTimeView.setText("-" + formatTime(duration));
        seekBar.setMax(duration);
        seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek the player, because the timer updates through setProgress
				// also raise this callback.
				if(fromUser){
					mediaPlayer.seekTo(progress);		
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
        	
        });
	}
}
