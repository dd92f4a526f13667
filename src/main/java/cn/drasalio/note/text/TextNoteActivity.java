package cn.drasalio.note.text;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.NoteModel;
import cn.drasalio.note.NoteActionHelper;
import cn.drasalio.note.bean.NoteInfo;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text note editor. Started three ways:
 * <ul>
 * <li>plainly (file browser menu): a new note, saved as a .txt file in the local note folder, put
 * in the note table and offered for upload;</li>
 * <li>with ACTION_EDIT on a note row URI (note list): that note is edited, saved and offered for
 * upload again;</li>
 * <li>with action {@link #ACTION_EDIT_TXT} and the extras "data" (path) and "edit_model" (-1 read
 * only, 0 edit) (FileUtil.openTxtByApp): a text file is shown or edited in place, and RESULT_OK
 * tells the caller it was saved.</li>
 * </ul>
 */
public class TextNoteActivity extends BasicActivity {
    private static final String TAG = "TextNoteActivity";

    public static final String ACTION_EDIT_TXT = "cn.drasalio.edit_txt";
    private static final int EDIT_MODEL_READ_ONLY = -1;
    private static final int ACTION_ITEM_SAVE = 3001;
    private static final String TEXT_EXT = ".txt";

    private EditText mContentView;
    private NoteActionHelper mNoteActionHelper;
    /** the note row; null when a plain text file is edited */
    private NoteInfo mNoteInfo;
    private File mFile;
    private boolean mReadOnly;
    private String mSavedText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = (EditText) findViewById(R.id.note_text_content);
        mNoteActionHelper = new NoteActionHelper(this);
        setTitle(getString(R.string.note_title_text));

        Intent intent = getIntent();
        if (ACTION_EDIT_TXT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            mFile = new File(extras.getString("data"));
            mReadOnly = extras.getInt("edit_model", 0) == EDIT_MODEL_READ_ONLY;
            setTitle(mFile.getName());
        } else if (Intent.ACTION_EDIT.equals(intent.getAction()) && intent.getData() != null) {
            mNoteInfo = readNote(intent.getData());
            if (mNoteInfo == null || TextUtils.isEmpty(mNoteInfo.lpath)) {
                showMsgToast(getString(R.string.note_read_fail));
                finish();
                return;
            }
            mFile = new File(mNoteInfo.lpath);
        } else {
            mNoteInfo = new NoteInfo();
            mNoteInfo.notetype = NoteModel.NOTE_TEXT;
        }

        if (mFile != null) {
            try {
                mSavedText = readText(mFile);
            } catch (IOException e) {
                Log.e(TAG, "read " + mFile, e);
                showMsgToast(getString(R.string.note_read_fail));
            }
            mContentView.setText(mSavedText);
        }
        mContentView.setEnabled(!mReadOnly);

        if (!mReadOnly) {
            TextActionBarItem saveItem = getSuActionBar().newActionBarItem(TextActionBarItem.class);
            saveItem.setContentDescription(getString(R.string.save));
            addActionBarItem(saveItem, ACTION_ITEM_SAVE);
        }
    }

    private NoteInfo readNote(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new NoteInfo(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void writeText(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
    }

    private boolean isChanged() {
        return !mReadOnly && !TextUtils.equals(mSavedText, mContentView.getText().toString());
    }

    private void save() {
        String text = mContentView.getText().toString();
        if (mNoteInfo != null && mFile == null && TextUtils.isEmpty(text.trim())) {
            showMsgToast(getString(R.string.note_null));
            return;
        }
        if (mFile == null) {
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            mFile = new File(NoteActionHelper.getLocalRootFile(this), name + TEXT_EXT);
        }
        try {
            writeText(mFile, text);
        } catch (IOException e) {
            Log.e(TAG, "write " + mFile, e);
            showMsgToast(getString(R.string.note_write_fail));
            return;
        }
        mSavedText = text;

        if (mNoteInfo == null) {
            // a plain text file: the caller learns that it was saved
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(mFile)));
            finish();
            return;
        }
        if (mNoteInfo.id <= 0) {
            mNoteInfo.lpath = mFile.getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put(NoteModel.LPATH, mNoteInfo.lpath);
            values.put(NoteModel.ACCOUNT, getCurrentAccount());
            values.put(NoteModel.NOTETYPE, NoteModel.NOTE_TEXT);
            Uri uri = getContentResolver().insert(NoteModel.getContentUri(), values);
            if (uri != null) {
                mNoteInfo.id = ContentUris.parseId(uri);
            }
            mNoteInfo.account = getCurrentAccount();
        }
        // asks for the name, uploads and closes the screen
        mNoteActionHelper.showDoUserConfirmDlg(mNoteInfo, this);
    }

    private void leave() {
        if (isChanged()) {
            mNoteActionHelper.showUnsaveConfirmDlg(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    save();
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
    public boolean onHandleLeftActionBarItemClick(int position) {
        leave();
        return true;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        if (item.getItemId() == ACTION_ITEM_SAVE) {
            save();
            return true;
        }
        return false;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_note_text;
    }

    @Override
    public int getNeedServiceType() {
        return ACCOUNT_SERVICE | ACTION_SERVICE;
    }
}
