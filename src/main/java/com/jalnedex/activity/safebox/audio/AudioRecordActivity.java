/*
 * Records microphone audio into a private temporary folder, lets the user replay the latest take
 * or one picked from a list, and hands the chosen file on to a safebox folder. One click listener
 * routes taps to toggleRecording, togglePlayback and encryptRecording. A usable new take is loaded
 * into a single shared MediaPlayer. During playback a Timer posts the player position every 10 ms
 * to progressHandler, which moves the progress bar on the main thread and restores the buttons
 * once the position reaches the stored duration. The selectMode extra decides whether the encrypt
 * button encrypts in place or returns a file and folder to the caller as a result.
 */
package com.jalnedex.activity.safebox.audio;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.adapter.SelectPopupAdapter;
import com.jalnedex.adapter.TempAudioAdapter;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.SharedPrefsHelper;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.SafeboxDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordActivity extends BaseActivity
{
	/**
	 * Folder picker built by showPopWindow; kept so that picking a folder can dismiss it.
	 */
	private PopupWindow popupWindow;

	/**
	 * Dialog for creating a new record folder; its callback returns the current file and the new
	 * folder path as the activity result.
	 */
	private SafeboxDialog newFileView;

	private TextView titleCenter;

	private TextView statusText;

	private TextView fileNameText;

	private TextView fileSizeText;

	private ImageButton titleLeftButton;

	private ImageButton titleRightButton;

	private ImageButton recordButton;

	private Button playButton;

	private Button encryptButton;

	private Chronometer recordChronometer;

	private ListView tempAudioList;

	private TempAudioAdapter tempAudioAdapter;

	private ProgressBar progressBar;

	private RelativeLayout statusArea;

	/**
	 * 录制状态
	 * 1 -- 空闲，可开始录制
	 * 0 -- 正在录制
	 */
	private int recordState = 1;

	/**
	 * Created once in onCreateView and reused for every take through reset, setDataSource and
	 * prepare; released in onDestroy.
	 */
	private MediaPlayer mediaPlayer = null;

	/**
	 * Non-null only between starting and stopping a take; a new recorder is built for each take
	 * and released on stop or failure.
	 */
	private MediaRecorder mediaRecorder = null;

	/**
	 * Absolute path of tempAudioFiles under the app's private files directory; set in
	 * onCreateView, cleared before each recording and emptied in onDestroy.
	 */
	private String tempDir;

	/**
	 * Full path of the take being recorded, or of the file loaded for playback and encryption.
	 */
	private String currentFilePath = null;

	private String currentFileName = null;

	/**
	 * Read from the "selectbox" extra; true makes the encrypt button open the folder popup instead
	 * of encrypting directly.
	 */
	public boolean selectMode = false;

	/**
	 * Destination folder from the "safeboxEntity" extra; its item path is where files are
	 * encrypted when not in select mode.
	 */
	private SafeboxEntity safeboxEntity;

	/**
	 * Backing list for the popup adapter, refilled from the record folders each time the popup
	 * opens.
	 */
	private List<SafeboxEntity> safeboxEntities = new ArrayList<SafeboxEntity>();

	/**
	 * Length in milliseconds of the prepared file as reported by MediaPlayer; progressHandler
	 * treats a position at or past it as the end of playback.
	 */
	private int duration = 0;

	private SharedPrefsHelper activityHelper;

	@Override
	protected int getContentView()
	{
		return R.layout.activity_audio_record;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared by the title, record, play and encrypt buttons and by the popup's new-folder button,
	 * dispatched on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.title_left:
					AudioRecordActivity.this.finish();
					break;
				case R.id.audio_record_btn:
					toggleRecording();
					break;
				case R.id.audio_play_btn:
					togglePlayback();
					break;
				case R.id.audio_encrypt_btn:
					encryptRecording(v);
					break;
				case R.id.safebox_newfile_btn:
					// A placeholder entity whose path is the record type root, passed to the
					// dialog as the parent for the folder it creates.
					SafeboxEntity folder = new SafeboxEntity();
					folder.setItemPath(UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.RECORD));
					newFileView.showCreateDialog(UserSafeboxUtil.SafeType.RECORD, folder);
					break;
			}
		}
	};

	/**
	 * In select mode this only opens the picker. Otherwise it stores a "FileRestoreLog" entry
	 * keyed by destination folder plus the name from FileUtil2.safeFileName, with the current time
	 * as value, then encrypts the one current file into safeboxEntity's folder.
	 */
	private void encryptRecording(View v)
	{
		if (selectMode)
		{
			showPopWindow(v);
		}
		else
		{
			ArrayList<String> list = new ArrayList<>();
			String safeFileName = FileUtil2.safeFileName(new File(this.currentFilePath).getName());
			activityHelper.putString("FileRestoreLog", safeboxEntity.getItemPath() + "/" + safeFileName, FileUtil2.getCurrentTime());
			list.add(this.currentFilePath);
			UserSafeboxUtil.encryptPaths(this, list, safeboxEntity.getItemPath());
		}
	}

	/**
	 * 加载录音文件
	 */
	private void loadRecording(String fileName)
	{
		// Shows the status area, enables play and encrypt, points currentFilePath at fileName
		// inside tempDir, and shows its size in whole kilobytes; integer division makes 5000 bytes
		// show "4K". The player is re-prepared with the new file only if it is playing at that
		// moment.
		this.progressBar.setProgress(0);
		this.playButton.setVisibility(View.VISIBLE);
		this.encryptButton.setVisibility(View.VISIBLE);
		this.statusArea.setVisibility(View.VISIBLE);

		this.playButton.setEnabled(true);
		this.encryptButton.setEnabled(true);

		this.playButton.setBackgroundResource(R.drawable.ic_audio_play_enable);
		this.encryptButton.setBackgroundResource(R.drawable.ic_audio_encrypt_enable);
		this.fileNameText.setText(fileName);

		this.currentFilePath = this.tempDir + File.separator + fileName;

		File file = new File(currentFilePath);
		fileSizeText.setText(file.length() / 1024 + "K");

		if (mediaPlayer.isPlaying())
		{
			try
			{
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(this.currentFilePath);
				mediaPlayer.prepare();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Stopping playback also stops the timer, so no stale positions are posted for the
			// previous file.
			cancelProgressTimer();
		}
	}

	/**
	 * 进度更新
	 */
	Handler progressHandler = new Handler()
	{
		public void handleMessage(final Message msg)
		{
			if (msg.what >= duration)
			{
				progressBar.setProgress(0);
				cancelProgressTimer();
				recordButton.setEnabled(true);
				recordButton.setImageResource(R.drawable.ic_audio_record_enable);
				playButton.setBackgroundResource(R.drawable.ic_audio_play_enable);
			}
			else if (mediaPlayer.isPlaying())
			{
				progressBar.setProgress(msg.what);
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Cancels and nulls both the task and the timer; with neither present it does nothing, so it
	 * may be called repeatedly.
	 */
	private void cancelProgressTimer()
	{
		if (this.progressTask != null)
		{
			this.progressTask.cancel();
			this.progressTask = null;
		}
		if (this.progressTimer != null)
		{
			this.progressTimer.cancel();
			this.progressTimer.purge();
			this.progressTimer = null;
		}
	}

	private Timer progressTimer;

	private TimerTask progressTask;

	/**
	 * 开始或停止录制
	 */
	protected void toggleRecording()
	{
		if (recordState == 1)
		{
			try
			{
				recordState = 0; // 启动

				playButton.setEnabled(false);
				encryptButton.setEnabled(false);
				playButton.setBackgroundResource(R.drawable.ic_audio_play_disable);
				encryptButton.setBackgroundResource(R.drawable.ic_audio_encrypt_disable);

				recordButton.setImageResource(R.drawable.ic_audio_pause_enable);
				progressBar.setProgress(0);
				fileNameText.setText("");
				fileSizeText.setText("");

				if (tempDir != null)
				{
					File tempFolder = new File(tempDir);
					if (tempFolder.exists())
					{
						FileUtil2.deleteFile(tempFolder, false);
					}
					tempFolder.mkdirs();
				}
				this.currentFileName = getResources().getString(R.string.str_cafebox_Voice) + System.currentTimeMillis() + ".m4a";
				this.currentFilePath = this.tempDir + File.separator + currentFileName;

				// 初始化录音组件
				mediaRecorder = new MediaRecorder();
				// 设置音源 
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// 设置的格式
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				// 设置输出文件
				mediaRecorder.setOutputFile(currentFilePath);
				// 设置编码
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				try
				{
					mediaRecorder.prepare();// 准备
				}
				catch (IOException e)
				{
					e.printStackTrace();
					Log.e("test", "prepare() failed");
				}
				mediaRecorder.start();

				// The base is set to now so the chronometer shows elapsed recording time starting
				// at zero.
				recordChronometer.setBase(SystemClock.elapsedRealtime());
				recordChronometer.start();

			}
			catch (Exception e)
			{
				showToast(getResources().getString(R.string.str_cafebox_toast_recordoff));
			}
		}
		else
		{
			try
			{
				// The recorder is stopped and released before the output file is inspected.
				recordState = 1; // 停止

				recordButton.setImageResource(R.drawable.ic_audio_record_enable);
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
				recordChronometer.stop();

				File file = new File(currentFilePath);
				// Files of 200 bytes or fewer count as failed takes: they are deleted and a
				// failure toast is shown. A larger file is shown through loadRecording and the
				// player is prepared with it, so duration and the bar's maximum match that file.
				if (file.exists() && file.length() > 200)
				{
					tempAudioAdapter.notifyDataSetChanged();
					loadRecording(currentFileName);

					// 200 dp in pixels; at density 2.0 this is 400 px, the distance the bottom
					// layout slides up.
					float recordBarHeight = getResources().getDisplayMetrics().density * 200;
					// The slide runs only the first time the temp list becomes visible. Later
					// recordings load the player directly, without animating.
					if (tempAudioList.getVisibility() == View.INVISIBLE)
					{
						tempAudioList.setVisibility(View.VISIBLE);
						final LinearLayout layout = (LinearLayout) findViewById(R.id.bottomLayout);
						TranslateAnimation hiddenAction = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
																					Animation.ABSOLUTE, -recordBarHeight);
						hiddenAction.setDuration(200);
						// The moved position is held until onAnimationEnd, which clears the
						// animation and sets the layout's margins to zero.
						hiddenAction.setFillAfter(true);
						hiddenAction.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								layout.clearAnimation();
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
								layoutParams.setMargins(0, 0, 0, 0);
								layout.setLayoutParams(layoutParams);
								try
								{
									// In the animated case the player is prepared only after the
									// slide ends.
									cancelProgressTimer();
									mediaPlayer.reset();
									mediaPlayer.setDataSource(currentFilePath);
									mediaPlayer.prepare();
									progressBar.setMax(mediaPlayer.getDuration());
									duration = mediaPlayer.getDuration();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}
						});
						layout.startAnimation(hiddenAction);
					}
					else
					{
						try
						{
							cancelProgressTimer();
							mediaPlayer.reset();
							mediaPlayer.setDataSource(currentFilePath);
							mediaPlayer.prepare();
							progressBar.setMax(mediaPlayer.getDuration());
							duration = mediaPlayer.getDuration();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					if (file.exists())
					{
						file.delete();
					}
					showToast(getResources().getString(R.string.str_cafebox_toast_recordfail));
					recordButton.setImageResource(R.drawable.ic_audio_record_enable);
				}
			}
			catch (Exception e)
			{
				// If stopping fails, the recorder is released and its partial file deleted; the
				// chronometer is halted in either case.
				if (mediaRecorder != null)
				{
					mediaRecorder.release();
					mediaRecorder = null;
					new File(currentFilePath).delete();
				}
				recordChronometer.stop();
				showToast(getResources().getString(R.string.str_cafebox_toast_recordfail));
			}
		}
	}

	/**
	 * 开始播放或暂停播放
	 */
	protected void togglePlayback()
	{
		this.statusText.setText(R.string.str_cafebox_play);

		this.recordButton.setEnabled(false);
		this.recordButton.setImageResource(R.drawable.ic_audio_record_disable);
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			cancelProgressTimer();
			recordButton.setEnabled(true);
			recordButton.setImageResource(R.drawable.ic_audio_record_enable);
			playButton.setBackgroundResource(R.drawable.ic_audio_play_enable);
		}
		else
		{
			try
			{
				playButton.setBackgroundResource(R.drawable.ic_audio_play_pause);
				// A position equal to the duration means the last play ran to the end, so the file
				// is reloaded and started from zero; any other position resumes where playback
				// paused.
				if (this.mediaPlayer.getCurrentPosition() != this.mediaPlayer.getDuration())
				{
					mediaPlayer.start();
				}
				else
				{
					if (!mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
						cancelProgressTimer();

						mediaPlayer.reset();
						mediaPlayer.setDataSource(this.currentFilePath);
						mediaPlayer.prepare();
						progressBar.setMax(mediaPlayer.getDuration());
						duration = mediaPlayer.getDuration();
						this.mediaPlayer.start();
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// The timer thread reads the position and progressHandler carries it to the UI thread.
			progressTimer = new Timer();
			progressTask = new TimerTask()
			{
				@Override
				public void run()
				{
					Message message = new Message();
					message.what = mediaPlayer.getCurrentPosition();
					progressHandler.sendMessage(message);
				}
			};
			// Zero delay and a 10 ms period give about 100 position updates per second.
			progressTimer.schedule(progressTask, 00, 10);
		}
	}

	/**
	 * 清空所有临时录音文件
	 */
	protected void clearTempFiles()
	{
		File tempDic = new File(this.tempDir);
		if (tempDic.exists())
		{
			File[] tempFiles = tempDic.listFiles();

			for (File file : tempFiles)
			{
				file.delete();
			}
		}
	}

	@Override
	protected void onCreateView(View view)
	{
		this.titleLeftButton = (ImageButton) view.findViewById(R.id.title_left);
		this.titleCenter = (TextView) view.findViewById(R.id.title_center);
		this.titleRightButton = (ImageButton) view.findViewById(R.id.title_right);

		this.recordButton = (ImageButton) view.findViewById(R.id.audio_record_btn);
		this.playButton = (Button) view.findViewById(R.id.audio_play_btn);
		this.encryptButton = (Button) view.findViewById(R.id.audio_encrypt_btn);

		this.tempAudioList = (ListView) view.findViewById(R.id.tempAudioList);

		this.recordChronometer = (Chronometer) view.findViewById(R.id.audioChronometer);
		this.progressBar = (ProgressBar) view.findViewById(R.id.pbAudioPlay);

		this.statusText = (TextView) view.findViewById(R.id.tvAudioRecordStatus);
		this.fileNameText = (TextView) view.findViewById(R.id.tvAudioCurrentFileName);
		this.fileSizeText = (TextView) view.findViewById(R.id.tvAudioCurrentFileSize);
		this.statusArea = (RelativeLayout) view.findViewById(R.id.audioStatusArea);

		this.safeboxEntity = (SafeboxEntity) this.getIntent().getSerializableExtra("safeboxEntity");
		this.activityHelper = new SharedPrefsHelper(this);

		this.selectMode = this.getIntent().getBooleanExtra("selectbox", false);

		this.titleCenter.setText(getResources().getString(R.string.str_cafebox_Recording));
		this.titleLeftButton.setOnClickListener(clickListener);
		this.titleRightButton.setVisibility(View.GONE);

		this.tempAudioAdapter = new TempAudioAdapter(this);
		this.tempAudioList.setAdapter(tempAudioAdapter);
		this.tempAudioList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The file name comes from the row's text view and is resolved inside tempDir by
				// loadRecording.
				TextView nameText = (TextView) view.findViewById(R.id.tvTempAudioName);
				currentFileName = nameText.getText().toString();
				AudioRecordActivity.this.loadRecording(currentFileName);
			}
		});

		this.recordButton.setOnClickListener(clickListener);
		this.playButton.setOnClickListener(clickListener);
		this.encryptButton.setOnClickListener(clickListener);

		this.playButton.setEnabled(false);
		this.encryptButton.setEnabled(false);

		this.tempDir = getFilesDir().getAbsolutePath() + File.separator + "tempAudioFiles";

		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			// When playback ends, the player is stopped, reset and loaded again with the current
			// file, so the next play starts from the beginning; the buttons and timer return to
			// the idle state.
			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				mediaPlayer.stop();
				mediaPlayer.reset();
				try
				{
					mediaPlayer.setDataSource(currentFilePath);
					mediaPlayer.prepare();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				recordButton.setEnabled(true);
				recordButton.setImageResource(R.drawable.ic_audio_record_enable);
				playButton.setBackgroundResource(R.drawable.ic_audio_play_enable);
				cancelProgressTimer();
			}
		});

		newFileView = new SafeboxDialog(this, new ResultCallback()
		{
			@Override
			public void onResult(String result)
			{
				// The dialog's result is the new folder path. It is returned as "topath", together
				// with currentFilePath in "paths", under RESULT_OK, and the activity closes.
				ArrayList<String> list = new ArrayList<>();
				list.add(currentFilePath);
				if (list.size() > 0)
				{
					Intent intent = new Intent();
					intent.putStringArrayListExtra("paths", list);
					intent.putExtra("topath", result);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			@Override
			public void onFinished()
			{
			}
		});

	}

	@Override
	protected void onDestroy()
	{
		cancelProgressTimer();
		// Pending messages are removed after the timer stops, so queued positions never reach the
		// handler once the player is released.
		progressHandler.removeCallbacksAndMessages(null);
		if (mediaRecorder != null)
		{
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
		}
		clearTempFiles();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * The row position indexes a fresh listTypeFolders(RECORD) result. That list must come back in
	 * the same order the popup adapter showed, or the wrong folder becomes "topath".
	 */
	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (popupWindow != null)
				popupWindow.dismiss();

			ArrayList<String> list = new ArrayList<>();
			list.add(currentFilePath);
			if (list.size() > 0)
			{
				Intent intent = new Intent();
				intent.putStringArrayListExtra("paths", list);
				List<SafeboxEntity> foldList = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.RECORD);
				String itemPath = foldList.get(position).getItemPath();
				intent.putExtra("topath", itemPath);
				AudioRecordActivity.this.setResult(RESULT_OK, intent);
				AudioRecordActivity.this.finish();
			}
		}
	};

	/**
	 * Fills the popup with the record folders, wires the new-folder button to clickListener and
	 * the rows to popupItemClickListener, and shows it focusable at the center of the parent's
	 * window.
	 */
	public void showPopWindow(View parent)
	{
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_addfile_list, null);
		Button newFileButton = (Button) view.findViewById(R.id.safebox_newfile_btn);
		ListView listView = (ListView) view.findViewById(R.id.safebox_add_view);
		SelectPopupAdapter adapter = new SelectPopupAdapter(getBaseContext());
		this.safeboxEntities.clear();
		this.safeboxEntities.addAll(UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.RECORD));
		adapter.setItems(this.safeboxEntities);
		listView.setAdapter(adapter);

		newFileButton.setText(getString(R.string.ysx_ui_new_audio));
		newFileButton.setOnClickListener(clickListener);

		listView.setOnItemClickListener(popupItemClickListener);

		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
