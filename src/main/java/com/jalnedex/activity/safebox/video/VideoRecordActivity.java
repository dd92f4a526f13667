/*
 * Records a video from the camera into the safebox item's temp folder and then hands it to
 * encryption. Once the preview surface exists, prepareIfSurfaceReady opens the camera, attaches
 * the preview and fully prepares a MediaRecorder, so the record button only has to start it. Stop
 * finishes the file and logs it for restore. Remake deletes the file and records again. Use passes
 * the path to UserSafeboxUtil.encryptPaths. The click listener and the lifecycle methods share
 * camera, mediaRecorder, recording and outputPath, and releaseRecorder with showRecordControls
 * brings them back to the record state. A Timer counts seconds on its own thread and posts to a
 * Handler that updates the time text.
 */
package com.jalnedex.activity.safebox.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.SharedPrefsHelper;
import com.jalnedex.util.TimeFormatUtil;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRecordActivity extends BaseNetActivity {

	/**
	 * Every control shares this listener; with no mounted external storage or no camera feature, a
	 * tap does nothing.
	 */
	private final class ControlClickListener implements View.OnClickListener {
		// 录像按钮点击事件
		@Override
		public void onClick(View v) {
			// 如果SD卡存在
			if (Environment.getExternalStorageState()
			    .equals(Environment.MEDIA_MOUNTED)) {

			} else {
				return;
			}

			if (!hasCameraFeature(VideoRecordActivity.this)) {
				return;
			}
			// Any exception is logged and reported; a recorder failure also frees the recorder and
			// camera and puts the controls back to the record state.
			try {
				switch (v.getId()) {

				case R.id.record:
					timeText.setText("00:00");
					// startRecording assumes prepareRecorder already finished once the surface was
					// created; a tap before then finds mediaRecorder null and lands in the catch.
					startRecording();
					recordButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.VISIBLE);
					recordButton.setClickable(false);
					break;
				// 停止录像
				case R.id.stop:

					// Cancelling first freezes the counter on the final time.
					timer.cancel();
					remakeButton.setVisibility(View.VISIBLE);
					useButton.setVisibility(View.VISIBLE);
					recordButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.GONE);
					recordButton.setClickable(true);
					// stop runs only on a recorder that was started. The camera is released here,
					// while mediaRecorder stays until remake, pause or destroy.
					if (recording) {
						mediaRecorder.stop();
						recording = false;
						if (camera != null) {
							camera.release();
						}
					}

					// The finished file's name is recorded, and its path is stored under the
					// "FileRestoreLog" key together with the camera folder under the storage path.
					File startFile = new File(outputPath);
					String fileName = startFile.getName();
					FileUtil2.recordFileName(fileName);
					fileRestorer.putString("FileRestoreLog", "" + outputPath,
					    UserSafeboxUtil.getStoragePath() + "/DCIM/Camera");
					break;
				case R.id.btn_remake:
					// The old take is deleted before preparing, because prepareRecorder writes a
					// new timestamped path into outputPath.
					if (outputPath != null) {
						File file = new File(outputPath);
						if (file.exists()) {
							file.delete();
						}
					}
					timer.cancel();
					// Both are released before prepareRecorder opens the camera again; the camera
					// cannot be opened while this activity still holds it.
					mediaRecorder.release();
					camera.release();
					recording = false;
					mediaRecorder = null;
					timeText.setText("00:00");
					// Preparing runs directly here, so start can follow at once.
					prepareRecorder();
					startRecording();
					recordButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.VISIBLE);
					remakeButton.setVisibility(View.GONE);
					useButton.setVisibility(View.GONE);
					break;
				case R.id.btn_use:
					timer.cancel();
					useRecordedVideo();
					break;
				case R.id.title_left:
					finish();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("VideoRecordActivity", e.toString());
				showToast(getString(R.string.str_cafebox_toast_recordfail));
				// Use and back taps never touch the recorder, so only the recording buttons reset
				// it. prepareIfSurfaceReady can then rebuild it, because mediaRecorder is null
				// after the release.
				if (v.getId() != R.id.btn_use && v.getId() != R.id.title_left) {
					releaseRecorder();
					showRecordControls();
					prepareIfSurfaceReady();
				}
				return;
			}
		}
	}

	private SurfaceView surfaceView;
	private Button stopButton, recordButton, remakeButton, useButton;
	private ImageButton leftButton, rightButton;
	private TextView centerTitle;
	private Camera camera = null;
	private SafeboxEntity safeboxEntity;
	private MediaRecorder mediaRecorder;
	private TextView timeText;
	// 记录秒数
	private int elapsedSeconds = 0;

	/**
	 * Runs on the main thread, where the view may be changed; the Timer thread only sends message
	 * 0.
	 */
	private Handler timeHandler = new Handler() {
		@Override public void handleMessage(final Message msg) {
			// 只处理更新时间的消息
			if (msg.what != 0)
				return;

			String time = TimeFormatUtil.formatDuration(elapsedSeconds);
			timeText.setText(time);

		}
	};

	// 加密完成后提示并返回结果
	Handler encryptHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			// Only message 100 closes the screen, returning RESULT_OK with the launching intent.
			if (msg.what == 100) {
				Toast.makeText(VideoRecordActivity.this,
				    getResources().getString(R.string.str_encryption_ok), Toast.LENGTH_SHORT).show();
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
			}
			super.handleMessage(msg);
		}
	};

	private String outputPath;

	private Timer timer;

	/**
	 * Returns null instead of throwing when no camera can be opened. prepareRecorder then fails on
	 * the null, and prepareIfSurfaceReady catches that failure and releases everything.
	 */
	public static Camera openCamera() {
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
		} catch (Exception e) {
			Log.e("VideoRecordActivity", e.toString());
		}
		return mCamera;
	}

	/**
	 * The steps follow MediaRecorder's required order. The camera is unlocked before setCamera,
	 * the sources come before the output format, the format before size and encoders, and the
	 * output file and preview are set before prepare. A 90-degree display rotation and a matching
	 * orientation hint give a portrait preview and a portrait file.
	 */
	@SuppressLint("NewApi") private void prepareRecorder() throws IOException {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		camera = openCamera();
		camera.stopPreview();
		Camera.Parameters params = camera.getParameters();
		camera.setDisplayOrientation(90);
		camera.setPreviewDisplay(surfaceView.getHolder());
		camera.setParameters(params);
		camera.startPreview();
		camera.unlock();
		mediaRecorder.setCamera(camera);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setVideoSize(320, 240);
		mediaRecorder.setVideoFrameRate(3);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOrientationHint(90);

		File mediaFile = new File(safeboxEntity.getItemPath() + "/temp");
		if (!mediaFile.exists()) {
			mediaFile.mkdirs();// 创建文件夹
		}
		DateFormat dateFormat = new DateFormat();
		String fileName = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".mp4";
		// Each prepare stores a new path to the second under temp; stop, remake, pause and back
		// all act on this path.
		outputPath = mediaFile.getPath() + "/" + fileName;
		mediaRecorder.setOutputFile(outputPath);
		mediaRecorder.setPreviewDisplay(surfaceView.getHolder()
		    .getSurface());
		mediaRecorder.prepare();
	}

	private boolean recording;

	@SuppressLint("NewApi") private void startRecording() {
		// Needs a prepared recorder. recording becomes true only after start succeeds, so a failed
		// start leaves it false.
		mediaRecorder.start();
		startTimer();
		recording = true;
	}

	/**
	 * Teardown that tolerates null fields, used by the error path and onPause. Clearing the fields
	 * lets prepareIfSurfaceReady rebuild the recorder later.
	 */
	private void releaseRecorder() {
		if (timer != null) {
			timer.cancel();
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		recording = false;
	}

	private void showRecordControls() {
		timeText.setText("00:00");
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setClickable(true);
		stopButton.setVisibility(View.GONE);
		remakeButton.setVisibility(View.GONE);
		useButton.setVisibility(View.GONE);
	}

	/**
	 * Skips when a recorder already exists, so calls from surfaceCreated, onResume and error
	 * recovery prepare at most once. A failure frees the partial state, so the next call tries
	 * again.
	 */
	private void prepareIfSurfaceReady() {
		if (mediaRecorder != null || surfaceView.getHolder().getSurface() == null
				|| !surfaceView.getHolder().getSurface().isValid()) {
			return;
		}
		try {
			prepareRecorder();
		} catch (Exception e) {
			Log.e("VideoRecordActivity", e.toString());
			releaseRecorder();
		}
	}

	/**
	 * Passes outputPath to encryptPaths as a one-element list, together with the item's path.
	 */
	private void useRecordedVideo() {

		File mediaFile = new File(safeboxEntity.getItemPath() + "/temp");
		if (!mediaFile.exists()) {
			mediaFile.mkdirs();// 创建文件夹
		}
		DateFormat dateFormat = new DateFormat();
		String fileName = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".mp4";
		String newPath = mediaFile.getPath() + "/" + fileName;

		ArrayList<String> tempArray = new ArrayList<String>();
		tempArray.add(outputPath);
		UserSafeboxUtil.encryptPaths(this, tempArray, safeboxEntity.getItemPath());

	}

	public void startTimer() {
		// Starts at -1 because the first run fires with no delay and raises it to 0. The display
		// therefore shows zero seconds at once and one second a second later.
		elapsedSeconds = -1;
		timer = new Timer();

		startTime = System.currentTimeMillis();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				elapsedSeconds++;
				timeHandler.sendEmptyMessage(0);

			}
		}, 0, 1000);
	}

	private long startTime;

	/**
	 * Only surfaceCreated acts; the changed and destroyed callbacks are empty.
	 */
	@SuppressWarnings("deprecation") public void prepareRecordingAsync() {

		// Prepares on the UI thread once the preview surface exists.
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				prepareIfSurfaceReady();
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_videorecord;
	}

	/**
	 * Back discards the current take, stopped or not, and frees the recorder and the camera before
	 * closing.
	 */
	@Override public void onBackPressed() {
		if (outputPath != null) {
			File file = new File(outputPath);
			if (file.exists()) {
				file.delete();
			}
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
		}

		if (camera != null) {
			camera.release();
		}
		mediaRecorder = null;
		recording = false;
		finish();
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override protected void onCreateView(View viewContent) {

		this.surfaceView = (SurfaceView) viewContent.findViewById(R.id.surfaceView);

		// The launching intent must carry safeboxEntity; prepareRecorder and useRecordedVideo both
		// need its item path.
		safeboxEntity = (SafeboxEntity) getIntent().getSerializableExtra("safeboxEntity");

		final ControlClickListener clickListener = new ControlClickListener();

		stopButton = (Button) viewContent.findViewById(R.id.stop);
		timeText = (TextView) viewContent.findViewById(R.id.tv_time);
		recordButton = (Button) viewContent.findViewById(R.id.record);
		remakeButton = (Button) viewContent.findViewById(R.id.btn_remake);
		useButton = (Button) viewContent.findViewById(R.id.btn_use);
		// The title-bar views are looked up on the activity, not inside viewContent.
		leftButton = (ImageButton) findViewById(R.id.title_left);
		leftButton.setOnClickListener(clickListener);

		centerTitle = (TextView) findViewById(R.id.title_center);
		rightButton = (ImageButton) findViewById(R.id.title_right);
		centerTitle.setText(getResources().getString(R.string.str_cafebox_video));
		rightButton.setVisibility(View.GONE);
		fileRestorer = new SharedPrefsHelper(this);

		stopButton.setOnClickListener(clickListener);

		recordButton.setOnClickListener(clickListener);

		remakeButton.setOnClickListener(clickListener);

		useButton.setOnClickListener(clickListener);

		// Preparation waits for the preview surface through a holder callback.
		prepareRecordingAsync();

	}

	private SharedPrefsHelper fileRestorer;

	private boolean hasCameraFeature(Context context) {

		PackageManager pm = context.getPackageManager();

		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		}

		return false;
	}

	/**
	 * Releases whatever is still held; onPause has usually freed it already, unless a finished
	 * take was waiting.
	 */
	@Override protected void onDestroy() {
		if (mediaRecorder != null) {
			mediaRecorder.release();

		}
		if (camera != null) {
			camera.release();

		}
		super.onDestroy();
	}

	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); //umeng 页面流量统计pause调用
		// A visible remake button means a stopped take is waiting for use or remake, so it is
		// kept. Otherwise any partial recording is deleted and the screen resets.
		if (remakeButton.getVisibility() != View.VISIBLE) {
			if (outputPath != null) {
				File file = new File(outputPath);
				if (file.exists()) {
					file.delete();
				}
			}
			releaseRecorder();
			showRecordControls();
		}
	}

	@Override protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); //umeng 页面流量统计resume调用
		// Rebuilds the recorder that onPause released if the surface is still valid; otherwise
		// surfaceCreated does it later.
		prepareIfSurfaceReady();
	}

}
