/*
 * Renames, sends and uploads local notes, and shows the dialogs around saving them. An upload runs
 * in steps: upload(account, note) asks the activity's action service for the remote folder at
 * mRootPath. If that fails, createFolder makes the folder. Either way the returned FileInfo
 * reaches upload(note, rfile), which marks the note's provider row as uploading and starts
 * DrasalioService. The wrapped activity's mActionService must be bound before an upload starts,
 * since both remote steps go through it.
 */
package cn.drasalio.note;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.drasalio.android.MidConstants;
import cn.drasalio.android.Result;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.NoteModel;
import cn.drasalio.android.util.FileUtil;
import cn.drasalio.android.util.ScTextWatcher;
import cn.drasalio.android.utils.CacheUtils;
import cn.drasalio.android.utils.FileUtils;
import cn.drasalio.note.bean.NoteInfo;
import cn.drasalio.widget.CustomDialog;

import com.jalnedex.R;

import java.io.File;

public class NoteActionHelper {
    private static final String TAG = "NoteActionHelper";
    /**
     * Activity whose action service, current account and content resolver the upload steps use; it
     * is also the context for starting the upload service.
     */
    private BasicActivity mContext;

    /**
     * Name of the local notes folder under the external data directory; static because
     * getLocalRootFile is static.
     */
    private static String mLocalName = "MyNote";
    /**
     * Name of the remote folder notes are uploaded into; createFolder creates it when the lookup
     * of mRootPath fails.
     */
    private String mRootName = "隐身侠记事本";
    /**
     * Remote path looked up by upload(account, note): the root name with a leading slash.
     */
    private String mRootPath = "/" + mRootName;


    public NoteActionHelper(BasicActivity activity) {
        mContext = activity;
    }

    /**
     * Returns the local notes folder, creating it and its parents when missing. The mkdirs result
     * is ignored, since it is false for an existing folder; exists() decides whether permissions
     * are set to octal 0775 (rwx for owner and group, r-x for others). The File is returned even
     * if creation failed.
     */
    public static File getLocalRootFile(Context context) {
        File file;
        file = CacheUtils.getExternalDataDir(context, false);
        file = new File(file, mLocalName);
        file.mkdirs();
        if (file.exists()) {
            FileUtils.setPermissions(file.getAbsolutePath(), 0775, -1, -1);
        }
        return file;
    }

    /**
     * Gives the remote FileInfo parcelled under "files" in a service result, or null when there is
     * no bundle or no such entry.
     */
    private FileInfo parseCallbackResult(Result result) {
        Bundle bundle = result.getBundle();
        if (bundle != null) {
            return bundle.getParcelable("files");
        }
        return null;
    }

    /**
     * Renames the note's file inside its own folder and stores the new path in its provider row.
     * The checks run in order: valid name, writable source, free target, successful rename; the
     * first that fails picks the toast text and the method returns false. Once the rename
     * succeeds, noteInfo.lpath points at the new file even if the row turns out to be missing.
     * Returns true only when the update touches at least one row; zero rows gives false with no
     * toast.
     */
    private boolean updateNoteName(NoteInfo noteInfo, BasicActivity activity, String fileName) {
        boolean result = false;
        int msg = R.string.file_name_error;
        if (FileUtil.isValidFileName(fileName)) {
            File source = new File(noteInfo.lpath);
            // Example: lpath /x/MyNote/a.txt with fileName b.txt gives /x/MyNote/b.txt.
            File dest = new File(source.getParent() + File.separator + fileName);
            if (source.canWrite()) {
                if (!dest.exists()) {
                    if (source.renameTo(dest)) {
                        Log.i("NOTEINFO", "new path = " + source.getAbsolutePath() + "|type=" + noteInfo.notetype);
                        noteInfo.lpath = dest.getAbsolutePath();

                        Uri uri = ContentUris.withAppendedId(NoteModel.getContentUri(), noteInfo.id);
                        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                        // A non-null cursor with no rows means the note has no provider row; a
                        // null cursor still goes on to the update.
                        if (cursor != null && cursor.getCount() == 0) {
                            cursor.close();
                            msg = R.string.file_not_exists;
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("lpath", noteInfo.lpath);
                            values.put("account", activity.getCurrentAccount());
                            values.put("notetype", noteInfo.notetype);

                            uri = ContentUris.withAppendedId(NoteModel.getContentUri(), noteInfo.id);
                            int count = activity.getContentResolver().update(uri, values, null, null);
                            if (count != 0) {
                                result = true;
                            }
                            if (cursor != null)
                                cursor.close();
                            return result;
                        }
                    } else {
                        msg = R.string.access_deny_rename;
                    }
                } else {
                    msg = R.string.file_already_exist;
                }
            } else {
                msg = R.string.access_deny_write;
            }
        }

        // Reached from every failed check and from a missing row; msg still holds file_name_error
        // when the name was invalid.
        activity.showMsgToast(activity.getString(msg));
        return false;
    }

    /**
     * Creates the mRootName folder for the activity's current account. On success it uploads the
     * note into the folder returned in the callback. A failed result does nothing more, and a
     * RemoteException is only printed.
     */
    public void createFolder(final NoteInfo mNoteInfo) {
        try {
            mContext.mActionService.createDir(mContext.getCurrentAccount(),
                    0L, 0L, mRootName, new BasicCallback(mContext) {
                        @Override
                        protected void updateUI(Result result) {
                            if (result.isSuccess()) {
                                FileInfo rfile = parseCallbackResult(result);
                                upload(mNoteInfo, rfile);
                            }
                        }
                    });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // 发送记事
    public void doSendNote(String path) {
        File _fileP = new File(path);
        FileUtil.sendFile(mContext, _fileP);
    }

    /**
     * Asks the user to confirm the note's file name before uploading, with the base name
     * preselected. Confirm renames first when the text differs. If the rename fails, a second
     * toast is shown and the activity stays open. Otherwise the upload is requested, a success
     * toast appears and the activity finishes; that toast comes before the remote callbacks have
     * run. Cancel finishes without uploading.
     */
    public void showDoUserConfirmDlg(final NoteInfo mNoteInfo, final BasicActivity context) {
        View dialogView = View.inflate(context, R.layout.yun_dialog_edit, null);
        final EditText mTextFileName = (EditText) dialogView.findViewById(R.id.file_name);
        mTextFileName.addTextChangedListener(new ScTextWatcher(context, mTextFileName, null));
        final File note = new File(mNoteInfo.lpath);
        mTextFileName.setText(note.getName());
        // Preselects the base name only. If the name has no dot, the whole name is selected.
        int dot = note.getName().lastIndexOf(".");
        mTextFileName.setSelection(0, dot >= 0 ? dot : note.getName().length());
        Log.i(TAG, mNoteInfo.account + "\n|" + mNoteInfo.id + "\n|" + mNoteInfo.lpath + "\n|" + mNoteInfo.rpath);
        new CustomDialog.Builder(context)
                .setTitle(R.string.note_needed_upload)
                .setMessage(R.string.note_needed_upload_msg)
                .setContentView(dialogView)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unchanged text skips renaming, so an untouched name never hits the
                        // already-exists check, where the target would be the file itself.
                        if (!TextUtils.equals(note.getName(), mTextFileName.getText().toString())) {
                            boolean result = updateNoteName(mNoteInfo, context, mTextFileName.getText().toString());
                            if (!result) {
                                context.showMsgToast(context.getString(R.string.rename_failed, note.getName()));
                                return;
                            }
                        }
                        upload(context.getCurrentAccount(), mNoteInfo);
                        context.showMsgToast(context.getString(R.string.note_save_success));
                        context.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.finish();
                    }
                })
                .create().show();
    }

    /**
     * Warns about unsaved changes; the caller's listener handles confirm, while cancel just
     * finishes the activity.
     */
    public void showUnsaveConfirmDlg(final BasicActivity context, DialogInterface.OnClickListener listener) {
        new CustomDialog.Builder(context)
                .setTitle(R.string.note_needed_save)
                .setMessage(R.string.note_needed_save_msg)
                .setPositiveButton(R.string.confirm, listener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.finish();   //退出Activity
                    }
                })
                .create().show();
    }

    /**
     * Last upload step: marks the note row as uploading, then asks DrasalioService to upload lpath
     * into rfile, passing rfile's gid as "gid" and its fid as "parent". The row is updated before
     * the service is started.
     */
    protected void upload(NoteInfo noteInfo, FileInfo rfile) {
        ContentValues values = new ContentValues();
        values.put("transtate", Integer.valueOf(NoteModel.TRANSTATE_UPLOADING));
        mContext.getContentResolver().update(ContentUris.withAppendedId(NoteModel.getContentUri(), noteInfo.id), values,
                null, null);

        Intent intent = new Intent(mContext, DrasalioService.class);
        intent.setAction(MidConstants.ACTION_UPLOAD_FILES);
        intent.putExtra("gid", rfile.gid);
        intent.putExtra("parent", rfile.fid);
        intent.putExtra("files", new String[]{noteInfo.lpath});
        intent.putExtra("over", true);
        // From Android O on, starting a service from the background needs startForegroundService,
        // after which the service must call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }
    }

    /**
     * Entry point for uploading: looks up mRootPath for the given account and uploads into it on
     * success. Any failed lookup is treated as a missing folder and goes to createFolder, which
     * uses the activity's current account rather than account.
     */
    public void upload(final String account, final NoteInfo mNoteInfo) {
        try {
            mContext.mActionService.getFileInfoByPath(account,
                    0L, mRootPath, new BasicCallback(mContext) {
                        @Override
                        protected void updateUI(Result result) {
                            if (result.isSuccess()) {
                                FileInfo rfile = parseCallbackResult(result);
                                upload(mNoteInfo, rfile);
                            } else {
                                createFolder(mNoteInfo);
                            }
                        }
                    });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
