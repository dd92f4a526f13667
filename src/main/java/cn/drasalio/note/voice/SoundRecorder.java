package cn.drasalio.note.voice;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.NoteModel;
import cn.drasalio.note.NoteActionHelper;
import cn.drasalio.note.bean.NoteInfo;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;

import com.jalnedex.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Voice note: one button starts and stops recording from the microphone into an .amr file in the
 * local note folder; the recording is then put in the note table and offered for upload.
 */
public class SoundRecorder extends BasicActivity implements View.OnClickListener {
    private static final String TAG = "SoundRecorder";
    private static final String VOICE_EXT = ".amr";
    private static final int REQUEST_RECORD_AUDIO = 2301;

    private TextView mTimeView;
    private Button mRecordButton;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    private NoteActionHelper mNoteActionHelper;
    private final NoteInfo mNoteInfo = new NoteInfo();

    private final Runnable mTimerTask = new Runnable() {
        @Override
        public void run() {
            if (mRecorder != null) {
                long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
                mTimeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                mTimeView.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.note_title_voice));
        mNoteActionHelper = new NoteActionHelper(this);
        mTimeView = (TextView) findViewById(R.id.note_voice_time);
        mRecordButton = (Button) findViewById(R.id.note_voice_record);
        mRecordButton.setOnClickListener(this);
        mNoteInfo.notetype = NoteModel.NOTE_VOICE;
    }

    @Override
    public void onClick(View v) {
        if (mRecorder == null) {
            if (Build.VERSION.SDK_INT >= 23
                    && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                return;
            }
            startRecording();
        } else {
            stopRecording();
            saveNote();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                showMsgToast(getString(R.string.ysx_ui_permission_audiorecord));
            }
        }
    }

    private void startRecording() {
        String name = new SimpleDateFormat("'REC'_yyyyMMdd_HHmmss", Locale.US).format(new Date());
        mFile = new File(NoteActionHelper.getLocalRootFile(this), name + VOICE_EXT);
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(mFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "start recording " + mFile, e);
            recorder.release();
            mFile.delete();
            mFile = null;
            showMsgToast(getString(R.string.note_record_fail));
            return;
        }
        mRecorder = recorder;
        mStartTime = SystemClock.elapsedRealtime();
        mRecordButton.setText(R.string.note_record_stop);
        mTimeView.post(mTimerTask);
    }

    /**
     * @return true when a whole recording is in the file
     */
    private boolean stopRecording() {
        if (mRecorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet
            Log.e(TAG, "stop recording", e);
            ok = false;
        }
        mRecorder.release();
        mRecorder = null;
        mTimeView.removeCallbacks(mTimerTask);
        mRecordButton.setText(R.string.note_record_start);
        if (!ok && mFile != null) {
            mFile.delete();
            mFile = null;
        }
        return ok;
    }

    private void saveNote() {
        if (mFile == null || !mFile.exists()) {
            showMsgToast(getString(R.string.note_record_fail));
            return;
        }
        mNoteInfo.lpath = mFile.getAbsolutePath();
        mNoteInfo.account = getCurrentAccount();
        ContentValues values = new ContentValues();
        values.put(NoteModel.LPATH, mNoteInfo.lpath);
        values.put(NoteModel.ACCOUNT, mNoteInfo.account);
        values.put(NoteModel.NOTETYPE, NoteModel.NOTE_VOICE);
        Uri uri = getContentResolver().insert(NoteModel.getContentUri(), values);
        if (uri != null) {
            mNoteInfo.id = ContentUris.parseId(uri);
        }
        // asks for the name, uploads and closes the screen
        mNoteActionHelper.showDoUserConfirmDlg(mNoteInfo, this);
    }

    private void leave() {
        if (mRecorder != null) {
            mNoteActionHelper.showUnsaveConfirmDlg(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (stopRecording()) {
                        saveNote();
                    }
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    @Override
    protected void onDestroy() {
        // a recording left running is dropped with the screen
        if (mRecorder != null && stopRecording() && mFile != null) {
            mFile.delete();
        }
        super.onDestroy();
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        leave();
        return true;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_note_voice;
    }

    @Override
    public int getNeedServiceType() {
        return ACCOUNT_SERVICE | ACTION_SERVICE;
    }
}
