/*
 * Records microphone audio into a private temporary folder, lets the user replay the newest
 * recording, and then hands it on for encryption into a safebox folder. A single click listener
 * drives everything. The record button toggles startAndPause through recordState, and a successful
 * stop selects the new file and prepares the shared MediaPlayer. The play button runs playAudio,
 * whose Timer posts positions to progressHandler on the main thread. Encrypting either stores the
 * file straight into the safebox from the launching Intent or, when "selectbox" is true, returns
 * the file and a chosen folder through setResult; onDestroy releases the player, recorder and
 * timer and empties the temporary folder.
 */
package com.jalnedex.activity.audio;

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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.jalnedex.PermissionsActivity;
import com.jalnedex.R;
import com.jalnedex.adapter.SafeboxListAdapter;
import com.jalnedex.adapter.TempAudioAdapter;
import com.jalnedex.base.BaseNetActivity;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.ActivityHelper;
import com.jalnedex.util.FileUtil;
import com.jalnedex.util.PathSelectCallback;
import com.jalnedex.util.PermissionChecker;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.NewFileDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制音频
 */
public class AudioRecordActivity extends BaseNetActivity {

    private TextView titleText;

    private MediaPlayer mediaPlayer = null;

    private MediaRecorder mediaRecorder = null;

    private TextView fileNameText;

    private TextView fileSizeText;

    private ImageButton titleLeftButton;

    private ImageButton titleRightButton;

    private Chronometer recordChronometer;

    private ProgressBar playProgress;

    private TextView recordStatusText;

    private ImageButton recordButton;

    private Button playButton;

    private Button encryptButton;

    /**
     * Absolute path of the selected or just-recorded file, set by selectTempFile and
     * startAndPause; playback, encryption, logging and both result paths all read it.
     */
    private String currentFilePath = null;

    private String currentFileName = null;

    /**
     * Filled from the "selectbox" Intent extra; when true, encrypting opens a folder chooser and
     * returns the file to the caller instead of encrypting it here.
     */
    public boolean boxselect = false;

    private RelativeLayout statusArea;

    private ListView tempAudioList;

    private TempAudioAdapter tempAudioAdapter;

    private SafeboxEntity currentSafebox;

    /**
     * Set in onCreateView to a folder under the app's internal files directory; it is emptied
     * before each new recording and again in onDestroy.
     */
    private String tempDir;

    /**
     * The Timer and its task exist only while playback progress is being polled; stopProgressTimer
     * cancels both and nulls them.
     */
    private Timer playTimer;

    private TimerTask progressTask;

    private List<SafeboxEntity> safeboxList = new ArrayList<SafeboxEntity>();

    private NewFileDialog safeboxDialog;

    private PopupWindow popWindow;

    private ActivityHelper userLogger;

    /**
     * 1 means idle, so the next record press starts recording; 0 means recording, so the next
     * press stops it.
     */
    private int recordState = 1;

    // 需要的权限
    static final String[] requiredPermissions = new String[]{"android.permission.RECORD_AUDIO"};

    private PermissionChecker permissionChecker;

    /*
     *  请求媒体录制权限
     */
    private void requestRecordPermission() {
        // Request code 0 is the value onActivityResult checks to spot the permission screen's
        // answer.
        PermissionsActivity.startActivityForResult(this, 0, requiredPermissions);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_audio_record;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Recording can't work without microphone access, so a denial closes the activity.
            if (resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
                finish();
            }
        }
    }

    @Override
    protected void onCreateView(View view) {
        permissionChecker = new PermissionChecker(this);

        titleLeftButton = (ImageButton) view.findViewById(R.id.title_left);

        titleText = (TextView) view.findViewById(R.id.title_center);

        titleRightButton = (ImageButton) view.findViewById(R.id.title_right);

        recordButton = (ImageButton) view.findViewById(R.id.audio_record_btn);

        playButton = (Button) view.findViewById(R.id.audio_play_btn);

        encryptButton = (Button) view.findViewById(R.id.audio_encrypt_btn);

        tempAudioList = (ListView) view.findViewById(R.id.tempAudioList);

        recordChronometer = (Chronometer) view.findViewById(R.id.audioChronometer);
        playProgress = (ProgressBar) view.findViewById(R.id.pbAudioPlay);

        recordStatusText = (TextView) view.findViewById(R.id.tvAudioRecordStatus);
        fileNameText = (TextView) view.findViewById(R.id.tvAudioCurrentFileName);
        fileSizeText = (TextView) view.findViewById(R.id.tvAudioCurrentFileSize);
        statusArea = (RelativeLayout) view.findViewById(R.id.audioStatusArea);

        // 当前文件夹
        currentSafebox = (SafeboxEntity) getIntent().getSerializableExtra("safeboxEntity");
        userLogger = new ActivityHelper(this);
        // Decides which branch encryptCurrentFile takes.
        boxselect = getIntent().getBooleanExtra("selectbox", false);

        titleText.setText(getResources().getString(R.string.str_cafebox_Recording));

        titleLeftButton.setOnClickListener(clickListener);

        titleRightButton.setVisibility(View.GONE);

        tempAudioAdapter = new TempAudioAdapter(this);

        tempAudioList.setAdapter(tempAudioAdapter);

        tempAudioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name comes from the row's text view rather than the position, and
                // selectTempFile resolves it against tempDir.
                TextView tvTempAudioName = (TextView) view.findViewById(R.id.tvTempAudioName);

                currentFileName = tvTempAudioName.getText().toString();
                selectTempFile(currentFileName);
            }
        });

        recordButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        encryptButton.setOnClickListener(clickListener);

        playButton.setEnabled(false);
        encryptButton.setEnabled(false);

        // 临时文件夹路径
        tempDir = getFilesDir().getAbsolutePath() + File.separator + "tempAudioFiles";

        // One player is reused for every file; each reload follows reset, setDataSource, prepare
        // before start may be called.
        mediaPlayer = new MediaPlayer();

        // On completion the player is stopped, reset and loaded again with the current file, so
        // the next play starts from the beginning. The progress timer is stopped here as well.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.reset();
                try {
                    mp.setDataSource(currentFilePath);
                    mp.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // playAudio disabled recording while playing, so the end of playback gives the
                // record button back.
                recordButton.setEnabled(true);
                recordButton.setImageResource(R.drawable.ic_audio_record_enable);
                playButton.setBackgroundResource(R.drawable.ic_audio_play_enable);
                stopProgressTimer();

            }
        });

        /**********************************************
         * 新建音频
         ***********************************************/
        safeboxDialog = new NewFileDialog(this, new PathSelectCallback() {
            @Override
            public void onPathSelected(String path) {
                // The folder path chosen in the new-folder dialog goes out as "topath" and the
                // current file as a one-element "paths" list, returned with RESULT_OK before the
                // activity closes.
                List<String> selectedFiles = new ArrayList<String>();
                selectedFiles.add(currentFilePath);
                if (selectedFiles != null && selectedFiles.size() > 0) { // 再确认一下是否有文件
                    Intent data = new Intent();
                    data.putStringArrayListExtra("paths", (ArrayList<String>) selectedFiles);
                    data.putExtra("topath", path);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
    
            @Override
            public void onCancel() {
                // 取消新建窗口，不做操作
            }
        });
    };

    /*
     * 当文件被选中时，显示
     */

    private void selectTempFile(String name) {
        // Shows the playback and encrypt controls for the named file and makes it the current
        // file.
        playProgress.setProgress(0);

        playButton.setVisibility(View.VISIBLE);
        encryptButton.setVisibility(View.VISIBLE);
        statusArea.setVisibility(View.VISIBLE);

        playButton.setEnabled(true);
        encryptButton.setEnabled(true);
        playButton.setBackgroundResource(R.drawable.ic_audio_play_enable);
        encryptButton.setBackgroundResource(R.drawable.ic_audio_encrypt_enable);

        fileNameText.setText(name);
        // The path is always built inside tempDir, so only files in the temporary folder can
        // become current.
        currentFilePath = tempDir + File.separator + name;

        File currentFile = new File(currentFilePath);
        // Size is shown in whole kilobytes by integer division, e.g. 5000 bytes shows "4K"; a
        // missing file has length 0 and shows "0K".
        fileSizeText.setText(currentFile.length() / 1024 + "K");

        // If something is playing, it is stopped, the player is reloaded with the newly selected
        // path, and progress polling ends.
        if (mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(currentFilePath);
                mediaPlayer.prepare();

            } catch (IOException e) {
                e.printStackTrace();
            }
            stopProgressTimer();
        }

    }

    /**
     * Can be called any number of times; the null checks skip whatever is not running.
     */
    private void stopProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (playTimer != null) {
            playTimer.cancel();
            // purge drops cancelled tasks from the timer's queue before the reference is cleared.
            playTimer.purge();
            playTimer = null;
        }
    }

    /**
     * Chooses between returning the file to the caller via the folder popup and encrypting it
     * directly into currentSafebox.
     */
    private void encryptCurrentFile(View view) {
        if (boxselect) {
            showPopWindow(view);
        } else {
            List<String> selectedFiles = new ArrayList<String>();
            // The log entry is the folder path, "/", and the name from getStoredName, stamped with
            // the current time.
            String nameString = FileUtil.getStoredName(new File(currentFilePath).getName());
            // 记录日志
            userLogger.saveLog("FileRestoreLog", currentSafebox.getItemPath()+"/"+nameString, FileUtil.getCurrentTime());
            selectedFiles.add(currentFilePath);
            // 把临时文件加密到当前文件夹中
            UserSafeboxUtil.encryptFiles(this, selectedFiles, currentSafebox.getItemPath());

        }
    }

    /**
     * Toggles between pause and play; recording is disabled while audio plays, so recorder and
     * player don't run at the same time.
     */
    protected void playAudio() {
        recordStatusText.setText(R.string.str_cafebox_play);
        recordButton.setEnabled(false);
        recordButton.setImageResource(R.drawable.ic_audio_record_disable);

        // 播放按钮
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            stopProgressTimer();
            recordButton.setEnabled(true);
            recordButton.setImageResource(R.drawable.ic_audio_record_enable);
            playButton.setBackgroundResource(R.drawable.ic_audio_play_enable);

        } else {
            try {

                playButton.setBackgroundResource(R.drawable.ic_audio_play_pause);
                // 如果播放完毕，再次播放的时候重新加载
                if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        stopProgressTimer();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(currentFilePath);
                        mediaPlayer.prepare();
                        playProgress.setMax(mediaPlayer.getDuration());
                        playDuration = mediaPlayer.getDuration();
                        mediaPlayer.start();

                    }
                } else {
                    mediaPlayer.start();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // A fresh Timer is made on each start because a cancelled Timer can't be rescheduled.
            playTimer = new Timer();// 声明一个Timer对象
            progressTask = new TimerTask() {

                @Override
                public void run() {

                    Message msg = new Message();// 声明消息对象
                    // The position in milliseconds travels in msg.what.
                    msg.what = mediaPlayer.getCurrentPosition();// 获取当前播放位置
                    // The TimerTask runs on the Timer's own thread, so the progress bar is updated
                    // through progressHandler, which handles messages on the main thread.
                    progressHandler.sendMessage(msg);// 发送给进度处理器

                }
            };
            // No initial delay, then one position sample every 10 ms.
            playTimer.schedule(progressTask, 0, 10);// 每10毫秒更新一次进度
        }

    }

    /**
     * 进度控制监听事件
     */

    private int playDuration = 0;

    /**
     * Turns posted positions into progress-bar updates and treats reaching playDuration as the end
     * of playback.
     */
    Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            //播放结束清空进度
            if (msg.what >= playDuration) {
                playProgress.setProgress(0);
                stopProgressTimer();
                recordButton.setEnabled(true);
                recordButton.setImageResource(R.drawable.ic_audio_record_enable);
                playButton.setBackgroundResource(R.drawable.ic_audio_play_enable);
            } else {
                // Positions are drawn only while playing, so a message queued just before a pause
                // doesn't move the bar.
                if (mediaPlayer.isPlaying()) {
                    playProgress.setProgress(msg.what);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shared by the title buttons, the three action buttons and the popup's new-folder button; it
     * dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.title_right:
                    break;
                case R.id.audio_record_btn:// 录音
                    startAndPause();
                    break;
    
                case R.id.audio_play_btn:
                    playAudio();
                    break;
                case R.id.audio_encrypt_btn:
                    encryptCurrentFile(v);
                    break;
                case R.id.safebox_newfile_btn: {
    
                    // A new record folder path from getNewBoxPath fills a blank entity for the
                    // dialog; on confirm, the dialog's callback sets the result and finishes.
                    SafeboxEntity selectBox = new SafeboxEntity();
                    selectBox.setItemPath(UserSafeboxUtil.getNewBoxPath(SafeType.RECORD));
                    safeboxDialog.show(SafeType.RECORD, selectBox);
    
                    break;
                }
            }
        }
    };

    /**
     * 实现按钮开始录音和停止录音同一个按钮
     */
    protected void startAndPause() {
        // 录音
        if (recordState == 1) {

            try {
                // The state flips before any step that can throw, so after a failed start the next
                // press runs the stop branch, whose catch releases the recorder.
                recordState = 0;
                playButton.setEnabled(false);
                encryptButton.setEnabled(false);
                playButton.setBackgroundResource(R.drawable.ic_audio_play_disable);
                encryptButton.setBackgroundResource(R.drawable.ic_audio_encrypt_disable);

                recordButton.setImageResource(R.drawable.ic_audio_pause_enable);

                playProgress.setProgress(0);

                fileNameText.setText("");
                fileSizeText.setText("");

                if (tempDir != null) {
                    // 清空
                    File fTempDir = new File(tempDir);
                    if (fTempDir.exists()) {
                        FileUtil.deleteDir(fTempDir, false);
                    }
                    // mkdirs recreates the folder whether or not it existed, so the recorder has a
                    // directory to write into.
                    fTempDir.mkdirs();
                }

                // Name is the localized prefix, the current time in milliseconds and ".m4a", which
                // keeps each recording's name distinct.
                currentFileName = getResources().getString(R.string.str_cafebox_Voice) + System.currentTimeMillis() + ".m4a";
                currentFilePath = tempDir + File.separator + currentFileName;

                // Setters run in the order MediaRecorder requires: source, output format, output
                // file and encoder, then prepare and start.
                mediaRecorder = new MediaRecorder();
                // 设置声音来源为麦克风
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setOutputFile(currentFilePath);
                // default sampling rate is 8000hz
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                try {
                    // A prepare failure is only logged; start still runs, and if it throws, the
                    // outer catch shows the record-off toast.
                    mediaRecorder.prepare();

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("test", "prepare() failed");
                }

                mediaRecorder.start();
                // Setting the base to now makes the chronometer count from zero.
                recordChronometer.setBase(SystemClock.elapsedRealtime());
                recordChronometer.start();

            } catch (final Exception e) {
                showToast(getResources().getString(R.string.str_cafebox_toast_recordoff));
            }

        } else {
            // 暂停
            try {
                recordState = 1;

                recordButton.setImageResource(R.drawable.ic_audio_record_enable);
                // stop then release, and the field is nulled so onDestroy and the catch below
                // don't release the recorder again.
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;

                recordChronometer.stop();

                // 判断是否成功
                File f = new File(currentFilePath);
                // Files of 200 bytes or less count as failed recordings, e.g. a stop pressed right
                // after start, and are deleted.
                if (f == null || !f.exists() || f.length() <= 200) {
                    if (f.exists()) {
                        f.delete();
                    }
                    showToast(getResources().getString(R.string.str_cafebox_toast_recordfail));

                    recordButton.setImageResource(R.drawable.ic_audio_record_enable);

                } else {
                    // The list is refreshed before the new file is selected, so the new recording
                    // can appear.
                    tempAudioAdapter.notifyDataSetChanged();

                    selectTempFile(currentFileName);

                    // 上方录音列表出现动画
                    final LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

                    // 200 dp converted to pixels, e.g. density 2.0 gives 400 px.
                    float moveHeight = 200 * getResources().getDisplayMetrics().density;
                    // The animation runs only the first time the list is shown. Later recordings
                    // load the player directly.
                    if (tempAudioList.getVisibility() == View.INVISIBLE) {
                        tempAudioList.setVisibility(View.VISIBLE); //  紧接着动画开始时，看不到布局已经出现
                        // Slides bottomLayout up by moveHeight on the Y axis to make room for the
                        // list.
                        TranslateAnimation appearAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                                0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                                0, Animation.ABSOLUTE, -moveHeight);
                        appearAnimation.setDuration(200);
                        // fillAfter holds the moved position until onAnimationEnd swaps the
                        // animation for zero margins.
                        appearAnimation.setFillAfter(true);
                        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
                            //清除view原先位置上的动画效果，并根据view的结束位置来放置view
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bottomLayout.clearAnimation();
                                LayoutParams layoutParams = (LayoutParams) bottomLayout.getLayoutParams();
                                layoutParams.setMargins(0, 0, 0, 0);
                                bottomLayout.setLayoutParams(layoutParams);

                                // The player loads the new file only after the animation ends;
                                // setMax and playDuration take the same duration, so the bar and
                                // the handler agree on the end point.
                                try {
                                    stopProgressTimer();
                                     mediaPlayer.reset();
                                     mediaPlayer.setDataSource(currentFilePath);
                                     mediaPlayer.prepare();
                                     playProgress.setMax(mediaPlayer.getDuration());
                                     playDuration = mediaPlayer.getDuration();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        });
                        bottomLayout.startAnimation(appearAnimation);
                    } else {
                        // With the list already visible, the player loads the new file at once in
                        // the same order.
                        try {
                            stopProgressTimer();
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(currentFilePath);
                            mediaPlayer.prepare();
                            playProgress.setMax(mediaPlayer.getDuration());
                            playDuration = mediaPlayer.getDuration();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // A recorder still held after a failure is released, and its partial file is
                // deleted.
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                    new File(currentFilePath).delete();
                }
                recordChronometer.stop();
                showToast(getResources().getString(R.string.str_cafebox_toast_recordfail));
            }
        }
    }

    @Override
    protected void onHttpLoading(int id, long count, long current, boolean isUploading) {
    }

    @Override
    protected void onHttpFailure(int id, String errorStr) {
    }

    @Override
    protected void onHttpStart(int id) {
    }

    @Override
    protected void onHttpSuccess(int id, String json) {
    }

    /**
     * Deletes the files directly inside tempDir; the folder itself stays.
     */
    protected void delTempFiles() {
        File tmpDir = new File(tempDir);
        if (tmpDir.exists()) {
            for (File f : tmpDir.listFiles()) {
                f.delete();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Polling stops and queued messages are removed before the player is released, so no task
        // or message reaches a released player.
        stopProgressTimer();
        progressHandler.removeCallbacksAndMessages(null);
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Recordings that were never encrypted or returned are removed with the temporary folder.
        delTempFiles();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the permission screen or settings re-checks
        // access.
        if (permissionChecker.lacksPermissions(requiredPermissions)) {
            requestRecordPermission();
        }
    }

    /*
     *  选择文件夹后返回
     */
    private AdapterView.OnItemClickListener boxItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 关闭弹出窗口
            if (popWindow != null) {
                // The popup is closed before the activity returns its result.
                popWindow.dismiss();
            }

            List<String> selectedFiles = new ArrayList<String>();
            selectedFiles.add(currentFilePath);
            if (selectedFiles != null && selectedFiles.size() > 0) { // 再确认一下是否有文件
                Intent data = new Intent();
                data.putStringArrayListExtra("paths", (ArrayList<String>) selectedFiles);
                // position indexes a freshly fetched record-folder list, so it matches the tapped
                // row only while that list keeps the order used when the popup was filled.
                data.putExtra("topath", ((SafeboxEntity) UserSafeboxUtil.getSafeboxList(SafeType.RECORD).get(position)).getItemPath());
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    /*
     * 调用文件夹选择弹出显示
     */
    public void showPopWindow(View parent) {
        // Builds the folder chooser: a list of record folders plus a button that opens the
        // new-folder dialog through clickListener.
        View contentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_safebox_addfile_list, null);
        Button newFileButton = (Button) contentView.findViewById(R.id.safebox_newfile_btn);
        ListView bowListView = (ListView) contentView.findViewById(R.id.safebox_add_view);

        SafeboxListAdapter adapter = new SafeboxListAdapter(getBaseContext());
        safeboxList.clear();
        // The list is refilled on every open, so newly created folders appear.
        safeboxList.addAll(UserSafeboxUtil.getSafeboxList(SafeType.RECORD));
        adapter.setList(safeboxList);
        bowListView.setAdapter(adapter);

        newFileButton.setText(getString(R.string.ysx_ui_new_audio));
        newFileButton.setOnClickListener(clickListener);
        bowListView.setOnItemClickListener(boxItemClickListener);

        // Focusable popup; together with the non-null background set below, touching outside it
        // closes it.
        popWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popWindow.setTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable());
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

}
