/*
 * Records a short camera video into a safebox's temp folder and hands it to encryption. When the
 * preview surface is created, prepareIfSurfaceReady opens the camera and prepares a MediaRecorder.
 * The record, stop, remake and use buttons then drive start, stop, redo and encrypt, while a Timer
 * feeds an elapsed-seconds counter to the UI through a Handler. The recorder, camera, timer and
 * videoPath fields are shared between these steps, and a null recorder means preparation may run
 * again. A caller opens the screen through launchVideoRecordActivity and checks the outcome with
 * onRecordVideoActivityResult, which reads the directory kept in a static field.
 */
package com.jalnedex.activity.video;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.ActivityHelper;
import com.jalnedex.util.FileUtil;
import com.jalnedex.util.TimeFormatter;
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
     * Used both to launch the screen and to recognize its result in onRecordVideoActivityResult.
     */
    public static final int REQUEST_CODE_VIDEORECROD = 301;

    /**
     * Static, so the directory set at launch outlives the launching call and is visible to the
     * static result check in the caller's activity.
     */
    private static File outputDir;
    /**
     * The directory is stored after startActivityForResult returns and is not put into the intent;
     * only onRecordVideoActivityResult reads it.
     */
    public static void launchVideoRecordActivity(Activity activity,File dir) {
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_VIDEORECROD);
        outputDir=dir;
    }
    /**
     * Returns true only when the result is OK, the code is REQUEST_CODE_VIDEORECROD, data is
     * non-null and outputDir exists, and in that case also sets bgId as the image's background;
     * otherwise v comes back unchanged. Assigning v changes only the local copy, and v must be
     * non-null on the other paths because the return unboxes it.
     */
    public static boolean onRecordVideoActivityResult(int requestCode, int resultCode, Intent data,
                                            Boolean v,ImageView iv,int bgId) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_VIDEORECROD:
                    // finishHandler sets the result with the launching intent, so data is non-null
                    // when the screen ends through it.
                    if (data!=null&&outputDir.exists()) {
                        iv.setBackgroundResource(bgId);
                        v = true;
                    }
                    break;
            }
        }
        return v;
    }


    private MediaRecorder recorder;
    /**
     * True between recorder.start and stop or release; the stop click calls recorder.stop only
     * while it is set.
     */
    private boolean isRecording;
    private Camera camera;
    private TextView titleCenterView;
    private ImageButton titleLeftButton;
    private ImageButton titleRightButton;
    private SafeboxEntity safebox;
    private SurfaceView surfaceView;
	private TextView timeView;
	private Button stopButton;
	private Button remakeButton;
	private Button useButton;
	private Button recordButton;
	private Timer timer;
	private long startTime;
	/**
	 * Message code that the timer task posts to timeHandler once per second.
	 */
	protected static final int RECORED_TIME_INCREASE = 0;
	
	/**
	 * Path of the current take, set in prepareRecorder; it is deleted on back, on remake, or on
	 * pause before a take is finished.
	 */
	private String videoPath;
	
	private ActivityHelper restoreHelper;
    /**
     * Opens the camera, starts its preview, unlocks it and prepares a 320x240 H.263/AMR recording
     * in the safebox temp folder. The MediaRecorder setters follow the order the platform
     * requires: sources, then output format, then size, rate and encoders, then output file and
     * prepare. The camera must be unlocked before setCamera so the recorder can take it over. Any
     * failure propagates to the caller.
     */
    @SuppressLint("NewApi")
    private void prepareRecorder() throws IOException {

        recorder = new MediaRecorder();
        recorder.reset();
        // Camera.open() yields null when the camera is busy or missing; the next line then throws,
        // and the caller catches it, so recording is not prepared.
        camera = getCameraInstance();
        camera.stopPreview();

        Camera.Parameters parameters = camera.getParameters();
        // Rotates the preview 90 degrees for portrait; setOrientationHint below marks the stored
        // file the same way.
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(surfaceView.getHolder());
        camera.setParameters(parameters);
        camera.startPreview();
        camera.unlock();
        recorder.setCamera(camera);

        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setVideoSize(320, 240);
        recorder.setVideoFrameRate(3);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOrientationHint(90);

        // Each prepare makes a fresh name from the current time (year, month, day, underscore,
        // hour, minute, second), so a remake writes a new file.
        File file = new File(safebox.getItemPath() + "/temp");
        if (!file.exists()) {
            file.mkdirs();
        }
        DateFormat df = new DateFormat();
        String date = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
        String fileName = date + ".mp4";
        videoPath = file.getPath() + "/" + fileName;
        
        recorder.setOutputFile(videoPath);
        recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        recorder.prepare();
    }

    /**
     * Checks only the platform's camera feature flag, not whether the camera can be opened right
     * now.
     */
    private boolean hasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("NewApi")
    private void startRecording() {
        recorder.start();
        startRecordTimeCount();
        isRecording = true;
    }

    /**
     * Hands the current take, the videoPath field, to UserSafeboxUtil.encryptFiles with the
     * safebox item path as target.
     */
    private void saveVideoToSafebox() {
        File file = new File(safebox.getItemPath() + "/temp");
        if (!file.exists()) {
            file.mkdirs();
        }
        DateFormat df = new DateFormat();
        String date = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
        String fileName = date + ".mp4";
        String videoPath = file.getPath() + "/" + fileName;
        ArrayList<String> fileList = new ArrayList<String>();
        fileList.add(this.videoPath);
        UserSafeboxUtil.encryptFiles(this, fileList,
                safebox.getItemPath());
    }

    /**
     * Returns null instead of throwing when Camera.open fails, after logging the error.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            Log.e("VideoRecordActivity", e.toString());
        }
        return c;
    }

    @Override
    public void onBackPressed() {
        if(videoPath!=null){
        	File file = new File(videoPath);
        	if(file.exists()){
        		file.delete();
        	}
        }
        if (recorder != null) {
            recorder.release();
        }
        if (camera != null) {
            camera.release();
        }
        recorder = null;
        isRecording = false;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_videorecord;
    }

    @Override
    protected void onCreateView(View contentView) {
        surfaceView = (SurfaceView) contentView.findViewById(R.id.surfaceView);
        safebox = (SafeboxEntity) getIntent().getSerializableExtra("safeboxEntity");
        ControlClickListener clickListener = new ControlClickListener();
        stopButton=(Button) contentView.findViewById(R.id.stop);
		timeView=(TextView) contentView.findViewById(R.id.tv_time);
		recordButton=(Button) contentView.findViewById(R.id.record);
		remakeButton=(Button) contentView.findViewById(R.id.btn_remake);
		useButton=(Button) contentView.findViewById(R.id.btn_use);
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
        titleLeftButton.setOnClickListener(clickListener);
        titleCenterView = (TextView) findViewById(R.id.title_center);
        titleRightButton = (ImageButton) findViewById(R.id.title_right);
        titleCenterView.setText(getResources().getString(R.string.str_cafebox_video));
        titleRightButton.setVisibility(View.GONE);

        restoreHelper=new ActivityHelper(this);
        stopButton.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);
        remakeButton.setOnClickListener(clickListener);
        useButton.setOnClickListener(clickListener);
        initCameraThreadShow();
    }

    /**
     * Preparing the camera and recorder waits for the preview surface and runs on the UI thread;
     * any failure is only logged.
     */
    public void initCameraThreadShow() {
        // Only surfaceCreated acts; size changes and surface destruction are ignored, and teardown
        // happens in onPause and onDestroy.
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

    /**
     * Stops the timer and frees recorder and camera; setting recorder to null is what allows
     * prepareIfSurfaceReady to prepare again.
     */
    private void releaseRecorder() {
        if (timer != null) {
            timer.cancel();
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        isRecording = false;
    }

    /**
     * Returns the buttons and the time text to the state before any recording.
     */
    private void showRecordControls() {
        timeView.setText("00:00");
        recordButton.setVisibility(View.VISIBLE);
        recordButton.setClickable(true);
        stopButton.setVisibility(View.GONE);
        remakeButton.setVisibility(View.GONE);
        useButton.setVisibility(View.GONE);
    }

    /**
     * Skips when a recorder already exists or the surface is not valid yet, so calls from
     * surfaceCreated, onResume and the click error path prepare at most once. On failure
     * everything is released, which leaves recorder null for a later retry.
     */
    private void prepareIfSurfaceReady() {
        if (recorder != null || surfaceView.getHolder().getSurface() == null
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
     * Routes every button. Clicks, including the title back button, are ignored when external
     * storage is not mounted or the device reports no camera. Any exception is caught at the end.
     */
    private final class ControlClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            if (!hasCamera(VideoRecordActivity.this)) {
                return;
            }
            try {
                switch (v.getId()) {
                    case R.id.title_left:
                        finish();
                        break;
                    case R.id.record:
                        // startRecording runs before the buttons change, so if it throws, the
                        // catch block resets the controls from their unchanged state.
                        timeView.setText("00:00");
                        startRecording();
                        recordButton.setVisibility(View.GONE);
                        stopButton.setVisibility(View.VISIBLE);
                        recordButton.setClickable(false);
                        break;
                    case R.id.stop:
                    	// Cancelling the timer first freezes the shown time at the take's length.
                    	timer.cancel();
                        remakeButton.setVisibility(View.VISIBLE);
                        useButton.setVisibility(View.VISIBLE);
                    	recordButton.setVisibility(View.GONE);
                        stopButton.setVisibility(View.GONE);
                        recordButton.setClickable(true);

                        if (isRecording) {
                            recorder.stop();
                            isRecording = false;
                            if (camera != null) {
                                camera.release();
                            }
                        }
                        // After a take, its file name is registered with FileUtil, and a restore
                        // log entry pairs the take's path with the DCIM/Camera folder on the SD
                        // card.
                        FileUtil.registerFileName(new File(videoPath).getName());
                        restoreHelper.saveRestoreLog("FileRestoreLog", videoPath+"", UserSafeboxUtil.getSdcardPath()+"/DCIM/Camera");
                        break;
                    case R.id.btn_use:
                    	// Starts encryption; the screen closes later when refreshData sends
                    	// message 100 to finishHandler.
                    	timer.cancel();
                        saveVideoToSafebox();
                        break;
					case R.id.btn_remake:
						// Discards the old take, releases everything, then prepares a new file and
						// starts recording at once, without going back to the record button.
						if(videoPath!=null){
				        	File file = new File(videoPath);
				        	if(file.exists()){
				        		file.delete();
				        	}
				        }
						timer.cancel();
	                    recorder.release();
	                    camera.release();
	                    isRecording = false;
	                    recorder = null;
						timeView.setText("00:00");
						prepareRecorder();
						startRecording();
	                    recordButton.setVisibility(View.GONE);
	                    stopButton.setVisibility(View.VISIBLE);
	                    remakeButton.setVisibility(View.GONE);
	                    useButton.setVisibility(View.GONE);
		                break;
                }
            } catch (Exception e) {
                Log.e("VideoRecordActivity", e.toString());
                showToast(getString(R.string.str_cafebox_toast_recordfail));
                if (v.getId() != R.id.btn_use && v.getId() != R.id.title_left) {
                    releaseRecorder();
                    showRecordControls();
                    prepareIfSurfaceReady();
                }
            }
        }
    }

    /**
     * No requests are sent in this activity's code, so the BaseNetActivity callbacks are left
     * empty.
     */
    @Override
    protected void onHttpStart(int requestCodeId) {

    }

    @Override
    protected void onHttpLoading(int requestCodeId, long count, long current, boolean isUploading) {

    }

    @Override
    protected void onHttpSuccess(int requestCodeId, String responseString) {

    }

    @Override
    protected void onHttpFailure(int requestCodeId, String reasonPhrase) {

    }
    /**
     * The counter starts at -1 because the first run happens at once (delay 0) and raises it to 0;
     * runs at 0, 1, 2 and 3 seconds show 0, 1, 2 and 3. The task runs on the Timer's own thread,
     * so the UI is updated only through timeHandler.
     */
    public void startRecordTimeCount() {
		elapsedSeconds=-1;
		timer = new Timer();
		startTime=System.currentTimeMillis();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				elapsedSeconds++;
				timeHandler.sendEmptyMessage(RECORED_TIME_INCREASE);
			}
		}, 0, 1000);
	}
    private int elapsedSeconds = 0;
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may touch timeView.
	 */
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECORED_TIME_INCREASE:
				String tmp = TimeFormatter.formatTime(elapsedSeconds);
				timeView.setText(tmp);
			}
		}
	};
	/**
	 * On message 100, shows the success toast, returns RESULT_OK with the launching intent and
	 * finishes.
	 */
	Handler finishHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 100){
		    	Toast.makeText(VideoRecordActivity.this,getResources().getString(R.string.str_encryption_ok),Toast.LENGTH_SHORT).show();
		    	Intent intent = getIntent();
		    	setResult(RESULT_OK, intent);  
		    	finish();
		    }
			super.handleMessage(msg);
		};
	};
	/**
	 * A take counts as finished once remake is visible after stop, and a finished take survives a
	 * pause. Before that, pausing deletes the partial file and resets everything, so onResume
	 * prepares afresh.
	 */
	protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (remakeButton.getVisibility() != View.VISIBLE) {
            if (videoPath != null) {
                File file = new File(videoPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            releaseRecorder();
            showRecordControls();
        }
    };
    /**
     * Prepares again if the surface is still valid; otherwise surfaceCreated does it when the
     * surface comes back.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        prepareIfSurfaceReady();
    };
    /**
     * Final release when the activity ends; the timer is cancelled so no more ticks reach
     * timeHandler.
     */
    protected void onDestroy() {
    	if (timer != null) {
    		timer.cancel();
    	}
    	if (recorder != null) {
            recorder.release();
        }
        if (camera != null) {
            camera.release();
        }
        super.onDestroy();
    };
	/**
	 * Deletes the take, then its parent temp folder (File.delete removes a folder only when it is
	 * empty), then sends 100 so finishHandler ends the screen with RESULT_OK. videoPath must
	 * already be set.
	 */
	public void refreshData(String path2) {
    	if(new File(videoPath).exists()){
    		new File(videoPath).delete();
    	}
    	if(new File(new File(videoPath).getParent()).exists()){
    		new File(new File(videoPath).getParent()).delete();
    	}
	    finishHandler.sendEmptyMessage(100);
	}
}
