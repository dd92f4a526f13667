/*
 * Opens and shares local files for the app's activities, and builds the ORDER BY strings that
 * FileSortUtil matches against. openFile takes the path, the name and the open options from a
 * Bundle. It routes office files to WPS, the in-app text editor or MuPDFActivity, pictures and
 * GIFs to ImageViewer, videos to VideoPlayerActivity, and anything else to IntentBuilder.viewFile.
 * sendFile builds a send intent for the regular files in a list and asks the package manager which
 * activities accept it. It then shows a chooser with one labeled intent per accepting app, each
 * filled by buildSendFile.
 */
package cn.drasalio.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cn.drasalio.android.activity.ImageViewer;
import cn.drasalio.android.activity.VideoPlayerActivity;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.common.LocalPictureAdapter;
import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.note.text.TextNoteActivity;
import cn.drasalio.plugin.wps.WpsMgr;
import cn.drasalio.plugin.wps.WpsUtil;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.jalnedex.R;
import com.jalnedex.util.FileUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    protected static final String TAG = "FileUtil";

    /**
     * These are the Bundle keys that openFile(BasicActivity, Bundle) reads. The File-based
     * overload fills in the path, the name and the picture type.
     */
    public static final String KEY_PREVIEW_OPEN_MODE = "preview_open_mode";
    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_FILE_PATH = "file_path";
    public static final String KEY_PICTURE_OPEN_TYPE = "picture_open_type";
    public static final String KEY_WPS_OPEN_MODE = "wps_open_mode";

    public static boolean isValidFileName(String name) {
        // True for usable names: non-empty, with no dot or with a dot
        // after the first character. For example "a.txt" gives true while ".txt" and "" give
        // false.
        return !TextUtils.isEmpty(name) && (!name.contains(".") || name.lastIndexOf(".") > 0);
    }

    /**
     * Gives an SQL ORDER BY fragment that sorts rows by attr descending, then by the key
     * case-insensitively ascending. "name" yields "attr COLLATE LOCALIZED DESC,name COLLATE
     * LOCALIZED COLLATE NOCASE ASC " with a trailing space. FileSortUtil compares these exact
     * strings, so any change to the text changes which sort rule it picks.
     */
    public static String getFileAscSortStringByKey(String key) {
        return "attr COLLATE LOCALIZED DESC,"
                + key + " COLLATE LOCALIZED COLLATE NOCASE ASC ";
    }

    /**
     * Same as the ascending form, but with DESC and no trailing space.
     */
    public static String getFileDescSortStringByKey(String key) {
        return "attr COLLATE LOCALIZED DESC,"
                + key + " COLLATE LOCALIZED COLLATE NOCASE DESC";
    }

    /**
     * Only the first pictureType value is used. With none, the key is left out and openFile reads
     * 0.
     */
    public static void openFile(File file, BasicActivity activity, int... pictureType) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FILE_PATH, file.getAbsolutePath());
        bundle.putString(KEY_FILE_NAME, file.getName());
        if (pictureType != null && pictureType.length > 0) {
            bundle.putInt(KEY_PICTURE_OPEN_TYPE, pictureType[0]);
        }
        openFile(activity, bundle);
    }

    public static void openFile(BasicActivity activity, Bundle extraData) {
        String filePath = extraData.getString(KEY_FILE_PATH);
        String fileName = extraData.getString(KEY_FILE_NAME);
        // Bundle.getInt yields 0 when the key is absent.
        int pictureOpenType = extraData.getInt(KEY_PICTURE_OPEN_TYPE);
        String previewOpenMode = extraData.getString(KEY_PREVIEW_OPEN_MODE);

        // Defaults to "Normal". It also decides whether the text viewer opens read-only.
        String wpsOpenMode = extraData.getString(KEY_WPS_OPEN_MODE, "Normal");
        String extension = FileNameUtil.getExtFromFilename(fileName);
        // The guessed MIME type is passed on only in the pdf_viewer branch.
        String type = MimeUtils.guessMimeTypeFromExtension(extension);

        if (TextUtils.isEmpty(filePath)) {
            activity.showMsgToast(activity.getString(R.string.file_not_exists));
            return;
        }
        // For office files an explicit preview mode wins. Without one, WPS is used only when
        // WpsMgr.isOpenByWps agrees. Otherwise, or when the mode is none of the three known
        // values, control falls through to the generic viewer at the end.
        if (FileIconHelper.openNormalOfficeValiabe(fileName)) {
            if (!TextUtils.isEmpty(previewOpenMode)) {
                if (previewOpenMode.equalsIgnoreCase("wps")) {
                    WpsUtil.openByWps(activity, filePath, activity.getCurrentAccount(), activity.getString(R.string.wps_not_find), wpsOpenMode);
                    return;
                } else if (previewOpenMode.equalsIgnoreCase("txt_viewer")) {
                    int editModel;
                    // "ReadOnly" maps to edit model -1, and any other mode maps to 0.
                    if (wpsOpenMode.equals("ReadOnly")) {
                        editModel = -1;
                    } else {
                        editModel = 0;
                    }
                    FileUtil.openTxtByApp(activity, new File(filePath), editModel, ComContents.ACTION_EDIT_TXT_IN_APP);
                    return;
                } else if (previewOpenMode.equalsIgnoreCase("pdf_viewer")) {
                    // The plain path is parsed into a Uri and handed to MuPDFActivity with the
                    // guessed MIME type.
                    Uri uri = Uri.parse(filePath);
                    Intent intent = new Intent(activity, MuPDFActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri,
                            type);
                    activity.startActivity(intent);
                    return;
                }
            } else if (WpsMgr.isOpenByWps(activity)) {
                WpsUtil.openByWps(activity, filePath, activity.getCurrentAccount(), activity.getString(R.string.wps_not_find), wpsOpenMode);
                return;
            }
        } else if (FileIconHelper.openPictureValiable(fileName) || FileIconHelper.openGifValiable(fileName)) {

            // Encryption is true only when the flag is present and set, and the two calls differ
            // in nothing else.
            if (extraData.containsKey("encryption") && extraData.getBoolean("encryption")) {
                FileUtil.openPictureByApp(activity, new File(filePath), fileName, pictureOpenType, true);
            } else {
                FileUtil.openPictureByApp(activity, new File(filePath), fileName, pictureOpenType, false);
            }
            return;
        } else if (FileIconHelper.openVideoValiabe(fileName)) {
            FileUtil.openVideoByApp(activity, filePath, fileName);
            return;
        }
        // This is reached for types with no in-app handler, and for office files that none of the
        // branches above opened.
        IntentBuilder.viewFile(activity, filePath);
    }

    public static void openVideoByApp(BasicActivity activity, String filePath, String fileName) {
        // The extension comes from the path while the display name comes from fileName. The player
        // is started with its own action string.
        String extension = FileNameUtil.getExtFromFilename(filePath);
        activity.startActivity(
                new Intent(activity, VideoPlayerActivity.class)
                        .setData(Uri.parse(filePath))
                        .setAction("com.google.android.exoplayer.demo.action.VIEW")
                        .putExtra("extension", extension)
                        .putExtra("content_name", fileName));
    }

    public static void openPictureByApp(BasicActivity activity, File file, String fileName, int openType, boolean encryption) {
        Intent intent = new Intent(activity, ImageViewer.class);
        Bundle bundle = new Bundle();
        // ImageViewer gets the adapter class name plus a nested bundle holding the open type, the
        // first file's path and the encryption flag.
        bundle.putString("image_provider", LocalPictureAdapter.class.getName());
        Bundle imageProviderBundle = new Bundle();
        imageProviderBundle.putInt("type", openType);
        imageProviderBundle.putString("first_file_path", file.getAbsolutePath());
        imageProviderBundle.putBoolean("encryption", encryption);
        bundle.putBundle("image_provider_params", imageProviderBundle);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openTxtByApp(BasicActivity activity, File txt, int editModel, int requestCode) {
        Log.d(TAG, "openTxtByApp() called with: context = [" + activity + "], txt = [" + txt + "], editModel = [" + editModel + "], requestCode = [" + requestCode + "]");
        Log.i(TAG, txt.getAbsolutePath());
        Intent intent = new Intent(activity, TextNoteActivity.class);
        intent.setAction("cn.drasalio.edit_txt");
        Bundle extras = new Bundle();
        extras.putInt("edit_model", editModel);
        extras.putString("data", txt.getAbsolutePath());
        intent.putExtras(extras);
        // The editor is started for a result, so the caller gets requestCode back in
        // onActivityResult when it closes.
        activity.startActivityForResult(intent, requestCode);

    }

    public static void sendFile(Context context, File src) {
        // A null file is ignored, and a single file is wrapped in a list for the list overload.
        if (src == null) {
            return;
        }
        ArrayList<File> list = new ArrayList<>();
        list.add(src);
        sendFile(context, list);
    }

    public static void sendFile(Context context, ArrayList<File> fileList) {
        // This generic intent only serves to query matching activities. It is null when the list
        // holds no regular files, and then nothing is shared.
        Intent intent = buildSendFile(context, fileList);

        if (intent == null) {
            return;
        }
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            List<Intent> intentList = new ArrayList<Intent>();

            for (ResolveInfo resolveInfo : resInfo) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;

                // Entries from packages whose name contains "jalnedex" are left out of the
                // chooser, so the app does not offer itself as a share target.
                if (!activityInfo.packageName.contains("jalnedex")) {
                    Intent targetedIntent = new Intent();
                    targetedIntent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                    // The four-argument buildSendFile fills the targeted intent in place, so the
                    // URI choice can depend on the target package.
                    buildSendFile(context, targetedIntent, activityInfo, fileList);
                    targetedIntent.setPackage(activityInfo.packageName);
                    LabeledIntent labeledIntent = new LabeledIntent(targetedIntent, activityInfo.packageName, resolveInfo.loadLabel(context.getPackageManager()), resolveInfo.icon);
                    intentList.add(labeledIntent);
                }


            }
            // The first remaining target becomes the chooser's main intent and the rest are extra
            // entries. If every match was filtered out, nothing is shared.
            if (intentList.isEmpty()) {
                return;
            }
            // The first labeled intent becomes the chooser's base target.
            Intent chooserIntent = Intent.createChooser(intentList.remove(0), context.getString(R.string
                    .ysx_ui_toshare));

            if (chooserIntent == null) {
                return;
            }
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a Context that is not an
            // Activity.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);

        }
    }

    /**
     * Fills the given intent instead of creating one and returns it, or returns null when fileList
     * holds only directories. On API 24 and later, URIs come from the FileProvider unless the
     * target package name contains one of the two listed names; those targets get file URIs. A
     * null acitvityInfo gets content URIs.
     */
    public static Intent buildSendFile(Context context, Intent intent, ActivityInfo acitvityInfo, ArrayList<File> fileList) {

        ArrayList<Uri> uris = new ArrayList<Uri>();
        String type = "*/*";
        for (File tf : fileList) {
            if (tf.isDirectory()) {
                continue;
            }
            type = FileUtil2.getMimeType(tf);
            if (Build.VERSION.SDK_INT >= 24 && (acitvityInfo == null || (!acitvityInfo.packageName.contains("com.tencent" +
                    ".mobileqq") && !acitvityInfo.packageName.contains("com.tencent.tim")))) {
                // The authority is the app's package name plus ".provider", and it must match the
                // FileProvider authority declared for the app.
                uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", tf));
            } else {
                uris.add(Uri.fromFile(tf));
            }
        }
        if (uris.size() == 0) {
            return null;
        }
        // Two or more URIs switch to ACTION_SEND_MULTIPLE with a list extra and the wildcard type.
        // One URI uses ACTION_SEND with that file's MIME type.
        boolean multitale = uris.size() > 1;
        if (multitale) {
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setType(type);
            intent.setAction(Intent.ACTION_SEND);

            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        return intent;
    }


    /**
     * Follows the same rules as the four-argument form, minus the package check. It creates a new
     * intent whose action follows the URI count.
     */
    public static Intent buildSendFile(Context context, ArrayList<File> fileList) {

        ArrayList<Uri> uris = new ArrayList<Uri>();

        String type = "*/*";
        for (File tf : fileList) {
            if (tf.isDirectory()) {
                continue;
            }
            type = FileUtil2.getMimeType(tf);
            if (Build.VERSION.SDK_INT >= 24) {
                uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", tf));
            } else {
                uris.add(Uri.fromFile(tf));
            }
        }
        if (uris.size() == 0) {
            return null;
        }
        boolean multitale = uris.size() > 1;
        Intent intent = new Intent(multitale ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (multitale) {
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        return intent;
    }

}
