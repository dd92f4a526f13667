/*
 * Builds intents that open or share local files. From API 24 on, files go out as FileProvider
 * content URIs under the authority "<package>.provider" with a read grant; below that they go out
 * as plain file URIs. MIME types come from the file extension, either through the private
 * getMimeType via MimeUtils or through FileUtil2. viewFile is the entry point that ties the pieces
 * together. If the type is known, it shares the file through the startIntent chooser. Otherwise it
 * asks the user for a type and sends ACTION_VIEW built by buildFileIntent.
 */
package cn.drasalio.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.offline.OfflineFileUtil;
import cn.drasalio.widget.CustomDialog;

import com.jalnedex.R;
import com.jalnedex.util.FileUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IntentBuilder {

	/**
	 * Extra key under which outgoing intents carry the sending app's package name.
	 */
	public static final String APP_PKG_KEY = "app_pkg";

	private static final String TAG = "IntentBuilder";
	
	public static Intent buildFileIntent(Context context, File file, String type){
		return buildFileIntent(null, context, file, type);
	}
	
	/**
	 * Fills the given intent, or a new one when it is null, with the file URI and a type. An
	 * explicit non-empty type wins over the type guessed from the extension. No action is set
	 * here, so callers add their own.
	 */
	public static Intent buildFileIntent(Intent i, Context context, File file, String type){
		Intent intent = (i == null) ? new Intent() : i;
		Uri uri;
		if(Build.VERSION.SDK_INT >= 24){
			// authority = 包名 + ".provider"
			uri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".provider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}else{
			uri = Uri.fromFile(file);
		}
		String ext = getMimeType(file.getName());
		intent.setDataAndType(uri, TextUtils.isEmpty(type) ?  ext : type);
		return intent;
	}
	
	
	/**
	 * Builds a share intent for the regular files in the list. Directories are skipped, and the
	 * result is null when no file is left.
	 */
	public static Intent buildSendFile(Context context, ArrayList<File> files) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		String type = "*/*";
		
		for(File file : files){
			if(file.isDirectory()){
				continue;
			}
			// The type is overwritten on each pass, but it is only used when exactly one file is
			// sent.
			type = getMimeType(file.getName());
			uris.add(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file) :
					Uri.fromFile(file));
		}

		if(uris.size() == 0) return null;
		
		// With two or more URIs, the intent becomes ACTION_SEND_MULTIPLE with a generic type and a
		// URI list. With one URI, it is ACTION_SEND with that file's own type and a single stream
		// extra.
		boolean isMultiFile = uris.size() > 1; 
		
		Intent intent = new Intent( isMultiFile ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);

		if (isMultiFile) {
			intent.setType("*/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
			intent.setType(type);
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		}

		intent.putExtra(APP_PKG_KEY, context.getPackageName());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		return intent;
	}

	/**
	 * Fills an ACTION_SEND intent aimed at one target activity. The URI form depends on the API
	 * level and on the target package.
	 */
	public static void getIntent(Context context, Intent intent,
			ActivityInfo resolveInfo, File file) {
		// From API 24 on, targets whose package name contains either of the two listed strings get
		// a plain file URI instead of a FileProvider URI.
		if (Build.VERSION.SDK_INT >= 24
				&& resolveInfo != null
				&& (resolveInfo.packageName.contains("com.tencent.mobileqq") || resolveInfo.packageName
						.contains("com.tencent.tim"))) {
			intent.setType(FileUtil2.getMimeType(file));
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else if (Build.VERSION.SDK_INT >= 24) {
			//7.0以上
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			Uri fileUri = FileProvider.getUriForFile(context,
					context.getApplicationContext().getPackageName()
							+ ".provider", file);
			intent.setType(FileUtil2.getMimeType(file));
			intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		} else {
			intent.setType(FileUtil2.getMimeType(file));
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
	}

	private static String getMimeType(String filename) {
		int pos = filename.lastIndexOf('.');
		if (pos == -1) {
			return "*/*";
		}

		String ext = filename.substring(pos + 1, filename.length()).toLowerCase(Locale.getDefault());
		String type = MimeUtils.guessMimeTypeFromExtension(ext);

		// The mtz extension always gets this fixed type, overriding whatever the lookup returned.
		if (ext.equals("mtz")) {
			type = "application/miui-mtz";
		}
		return type == null ? "*/*" : type;
	}
	
	/**
	 * Debug helper that logs one line per activity flag that is set on the intent. Each check
	 * masks the intent's flags with one constant.
	 */
	public static void showIntentFlags(Intent intent){
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_BROUGHT_TO_FRONT");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_CLEAR_TASK");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_CLEAR_TOP");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_FORWARD_RESULT");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_MULTIPLE_TASK");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_BROUGHT_TO_FRONT");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_NEW_TASK");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_NO_ANIMATION");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_NO_HISTORY");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_NO_USER_ACTION");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_PREVIOUS_IS_TOP");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_REORDER_TO_FRONT");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_RESET_TASK_IF_NEEDED");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_RETAIN_IN_RECENTS");
		}
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_SINGLE_TOP");
		}

		if((intent.getFlags() & Intent.FLAG_ACTIVITY_TASK_ON_HOME) > 0){
			Log.i(TAG, "FLAG_ACTIVITY_TASK_ON_HOME");
		}
	}

    /**
     * Shows a share chooser built from every activity that accepts ACTION_SEND for this file's
     * type. Each activity gets its own explicit, labeled intent with its own label and icon. If no
     * activity matches, nothing happens.
     */
    public static void startIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(FileUtil2.getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> appList = pManager
                .queryIntentActivities(intent, 0);
        if (!appList.isEmpty()) {
            List<Intent> targetIntentList = new ArrayList<Intent>();
            for (ResolveInfo info : appList) {
                ActivityInfo resolveInfo = info.activityInfo;
                // Activities from packages whose names contain the checked string are left out of
                // the chooser.
                if (resolveInfo.packageName.contains("jalnedex")) {
                    continue;
                }
                Intent resolveIntent = new Intent();
                resolveIntent.setComponent(new ComponentName(
                        resolveInfo.packageName, resolveInfo.name));
                resolveIntent.setAction(Intent.ACTION_SEND);
                // The URI and type are set per target through getIntent, so each app can receive a
                // different URI form. setPackage then pins the intent to that app.
                IntentBuilder.getIntent(context, resolveIntent, resolveInfo, file);
                resolveIntent.setPackage(resolveInfo.packageName);
                LabeledIntent labelIntent = new LabeledIntent(resolveIntent,
                        resolveInfo.packageName,
                        info.loadLabel(pManager),
                        info.icon);
                targetIntentList.add(labelIntent);
            }
            // The first target becomes the chooser's main intent, the rest go in as initial
            // intents; when every match was filtered, nothing is started.
            if (targetIntentList.isEmpty()) {
                return;
            }
            Intent collectIntent = targetIntentList.remove(0);
            Intent selectIntent = Intent.createChooser(
                    collectIntent,
                    context.getString(R.string.ysx_ui_toshare));
            if (selectIntent == null) {
                return;
            }
            LabeledIntent[] shareIntents = targetIntentList
                    .toArray(new LabeledIntent[targetIntentList.size()]);
            selectIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents);
            context.startActivity(selectIntent);
        }
    }

    public static void viewFile(final BasicActivity context, String filePath) {
        // The file that is shared or viewed is the one produced from the offline copy for the
        // current account, not the raw path.
        final File sendFile = OfflineFileUtil.createSendFileFromOfflineFile(context,
                new File(filePath), context.getCurrentAccount());
        String mimeType = getMimeType(sendFile.getName());
        if(!TextUtils.isEmpty(mimeType) && !TextUtils.equals(mimeType, "*/*")){
            startIntent(context, sendFile);
            return;
        }
        View view = View.inflate(context, R.layout.yun_dialog_file_type_select, null);
        Button btnText = (Button) view.findViewById(R.id.btn_file_type_text);
        Button btnAudio = (Button) view.findViewById(R.id.btn_file_type_audio);
        Button btnVideo = (Button) view.findViewById(R.id.btn_file_type_video);
        Button btnImage = (Button) view.findViewById(R.id.btn_file_type_image);
        final CustomDialog.Builder fileTypeDlgBuilder = new CustomDialog.Builder(context);
        fileTypeDlgBuilder.setTitle(R.string.dialog_select_type);
        fileTypeDlgBuilder.setView(view);
        fileTypeDlgBuilder.setNegativeButton(R.string.cancel, null);

        final CustomDialog fileTypeDlg = fileTypeDlgBuilder.create();

        View.OnClickListener buttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String type = "*/*";
                switch (v.getId()) {
                    case R.id.btn_file_type_text:
                        type = "text/plain";
                        break;
                    case R.id.btn_file_type_audio:
                        type = "audio/*";
                        break;
                    case R.id.btn_file_type_image:
                        type = "image/*";
                        break;
                    case R.id.btn_file_type_video:
                        type = "video/*";
                        break;
                    default:
                        break;
                }
                // The dialog is dismissed before the viewer starts.
                fileTypeDlg.dismiss();

                // buildFileIntent leaves the action unset, so ACTION_VIEW is added afterwards. The
                // NEW_TASK flag lets the viewer start in its own task.
                Intent intent = IntentBuilder.buildFileIntent(context, sendFile, type);

                intent.putExtra(IntentBuilder.APP_PKG_KEY, context.getPackageName());

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.setAction(Intent.ACTION_VIEW);
                context.startActivity(intent);
            }
        };

        // All four type buttons share one listener, which tells them apart by view id.
        btnText.setOnClickListener(buttonListener);
        btnAudio.setOnClickListener(buttonListener);
        btnVideo.setOnClickListener(buttonListener);
        btnImage.setOnClickListener(buttonListener);

        fileTypeDlg.show();
    }
}
