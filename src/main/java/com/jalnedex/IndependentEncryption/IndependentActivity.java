/*
 * Resolves the file this activity was opened with, through ACTION_VIEW data or an ACTION_SEND
 * stream, to a local path, decrypts it on a background task and offers the result to apps that can
 * view it. onCreateView runs handleIntent first. handleIntent uses getIntentPath, resolvePath and
 * getRealPath to fill originalPath and contentPath. Its suffix picks the route: ".iysx" sets
 * filePath at once, while ".ysx" starts LoginActivity, and filePath is set in onActivityResult.
 * The decrypt click starts DecryptTask with the path, the suffix and a key:
 * AppConstants.zipPassword for ".ysx", the typed password for ".iysx". onDecryptResult then hands
 * the output file to openFile.
 */
package com.jalnedex.IndependentEncryption;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.drasalio.android.util.IntentBuilder;

import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.base.BaseNoReceiverActivity;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IndependentActivity extends BaseNoReceiverActivity {

    private ImageButton titleLeftButton;
    private TextView titleCenterView;
    private ImageButton titleRightButton;

    private RelativeLayout editLayout;
    private TextView pathText;
    private Button decryptButton;
    private EditText pwdEdit;

    /**
     * Filled by handleIntent before getIntentPath runs, because getIntentPath reads the action,
     * data and extras from this field.
     */
    private Intent intent = null;
    /**
     * Path given to DecryptTask. It stays null until handleIntent (".iysx") or a successful login
     * (".ysx") sets it, and the decrypt click does nothing while it is null.
     */
    private String filePath;
    /**
     * Path resolved from the intent; its suffix chooses the login route or the password route in
     * handleIntent and again in updateEditLayout.
     */
    private String originalPath = null;
    /**
     * Reset to null on every getIntentPath call and set only for ACTION_VIEW content Uris.
     */
    private String contentPath = null;
    /**
     * Last text reported by onTextChanged; afterTextChanged reads its length to enable or disable
     * the decrypt button.
     */
    private CharSequence inputText;
    /**
     * The two suffixes never both match one path: "a.iysx".endsWith(".ysx") is false because the
     * character before "ysx" is 'i', not '.'.
     */
    private static String ysxSuffix = ".ysx";
    private static String iysxSuffix = ".iysx";

    /**
     * Kept so onDestroy can cancel a decryption still running.
     */
    private DecryptTask decryptTask;

    /**
     * Resolves a file path from a Uri.
     *
     * @param context  Context
     * @param uri      Uri
     * @return String path
     */
    public static String resolvePath(Context context, Uri uri) {
        // KitKat and later go through the document-aware resolver; older versions only know the
        // file and content schemes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            return resolveDocumentPath(context, uri);

        } else {
            return resolvePrePathKitKat(context, uri);
        }
    }

    /**
     * Get the value of the data column for this Uri. This is useful for MediaStore Uris, and other file-based
     * Contentproviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        String filePath = null;
        // The DATA column name is shared by the image, video and audio tables, so this one
        // projection serves every content Uri passed in.
        String[] projection = {MediaStore.Images.Media.DATA};
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    projection,
                    selection,
                    selectionArgs,
                    null);
            // Only the first row is read; an empty or null cursor leaves the result null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(projection[0]);
                filePath = cursor.getString(index);

            }
        } catch (Exception e) {
            // Any query failure is swallowed, and the method returns whatever filePath held,
            // normally null.
            if (cursor != null) cursor.close();
        }

        return filePath;
    }

    private static String resolvePrePathKitKat(Context context, Uri uri) {
        String path = null;
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain file path; schemes other than file and
        // content give null.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {

            path = uri.getPath();

        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

            path = queryDataColumn(context, uri, null, null);
        }
        return path;
    }

    /**
     * Must run after handleIntent so the path shown is the resolved one; for ".ysx" it is still
     * null here, and onActivityResult fills the text later.
     */
    private void initViews(View decryptView) {

        editLayout = decryptView.findViewById(R.id.relative_edittext);
        pathText = decryptView.findViewById(R.id.tv_decrypt_path);
        decryptButton = decryptView.findViewById(R.id.btn_decrypt);
        pwdEdit = decryptView.findViewById(R.id.et_pwd);
        pwdEdit.addTextChangedListener(textWatcher);
        decryptButton.setOnClickListener(clickListener);
        pathText.setText(filePath);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            inputText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // onTextChanged always runs before afterTextChanged, so inputText holds the current
            // text here; an empty field disables the button.
            if (inputText.length() > 0) {
                decryptButton.setClickable(true);
                decryptButton.setEnabled(true);
            } else {
                decryptButton.setClickable(false);
                decryptButton.setEnabled(false);
            }
        }
    };

    /**
     * Whether the Uri authority is the MediaProvider documents provider.
     *
     * @param uri The Uri to check.
     * @return true if the Uri comes from MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Handles three document providers by authority, then falls back to a direct query for plain
     * content Uris and to the Uri path for file Uris.
     */
    @SuppressLint("NewApi")
    private static String resolveDocumentPath(Context context, Uri uri) {

        String filePath = null;

        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {

            // Media document ids have the form "type:id". For example, "image:42" splits into
            // "image" and "42", and the query becomes "_id=?" with "42" against the external
            // images table.
            String docId = DocumentsContract.getDocumentId(uri);

            if (isMediaDocument(uri)) {
                // MediaProvider

                String[] split = docId.split(":");
                String type = split[0];
                Uri contentUri = null;

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Media types other than image, video and audio cannot be mapped to a table
                    // and give null.
                    return null;
                }

                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = new String[]{
                        split[1]
                };
                filePath = queryDataColumn(context, contentUri, selection, selectionArgs);

            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider

                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    filePath = queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    filePath = null;
                }

            } else if (isExternalStorageDocument(uri)) {
                // ExternalStorageProvider

                final String[] split = docId.split(":");

                // Only the primary volume is mapped: "primary:Download/a.iysx" becomes the
                // external storage directory plus "/Download/a.iysx"; ids of other volumes give
                // null.
                if ((split.length >= 2) && ("primary".equalsIgnoreCase(split[0]))) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {

            filePath = queryDataColumn(context, uri, null, null);

        } else if ("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * A null action, or any action other than VIEW and SEND, leaves filePath null, so the decrypt
     * button has no effect.
     */
    private void handleIntent() {
        intent = getIntent();
        originalPath = getIntentPath();
        IntentBuilder.showIntentFlags(intent);

        String action = intent.getAction();
        if (action != null) {
            Uri uri;
            switch (action) {
                case Intent.ACTION_VIEW:
                    // A ".ysx" file needs the logged-in key, so login comes first and filePath is
                    // only set once it succeeds.
                    if (originalPath != null && originalPath.endsWith(ysxSuffix)) {
                        goToLogin();
                    } else if (originalPath != null && originalPath.endsWith(iysxSuffix)) {
                        if (originalPath != null) {
                            uri = Uri.parse(originalPath);
                            String uriText = uri.toString();
                            // Map a "primary:" document id onto the storage root.
                            if (uriText.contains("primary:")) {
                                // Example: "…/primary:Docs/x.iysx" is cut from the last "primary:"
                                // to "primary:Docs/x.iysx", which becomes "Docs/x.iysx" and is
                                // appended to the storage path.
                                filePath =
                                        UserSafeboxUtil.getStoragePath() + File.separator + uriText.substring(uriText.lastIndexOf("primary:"), uriText.length()).replace("primary:", "");
                            } else if (uri.getPath() != null) {
                                // Otherwise the parsed path is passed through java.io.File, which
                                // normalizes redundant separators.
                                File file = new File(uri.getPath());
                                filePath = file.getPath();
                            }
                        }
                    } else {
                        // A path with neither suffix, or no path at all, only shows a toast.
                        showToast(getString(R.string.ysx_not_select_ysxfile));
                    }
                    break;
                // SEND is handled exactly like VIEW once getIntentPath has pulled the path out of
                // EXTRA_STREAM.
                case Intent.ACTION_SEND:
                    if (originalPath != null && originalPath.endsWith(ysxSuffix)) {
                        goToLogin();
                    } else if (originalPath != null && originalPath.endsWith(iysxSuffix)) {

                        if (originalPath != null) {
                            uri = Uri.parse(originalPath);
                            String uriText = uri.toString();
                            // Map a "primary:" document id onto the storage root.
                            if (uriText.contains("primary:")) {
                                filePath =
                                        UserSafeboxUtil.getStoragePath() + File.separator + uriText.substring(uriText.lastIndexOf("primary:"), uriText.length()).replace("primary:", "");
                            } else if (uri.getPath() != null) {
                                File file = new File(uri.getPath());
                                filePath = file.getPath();
                            }

                        }
                    } else {
                        showToast(getString(R.string.ysx_not_select_ysxfile));
                    }
                    break;
            }

        }
    }

    private void goToLogin() {

        Intent decryptIntent = new Intent(this, LoginActivity.class);
        // The "intent_auth" action goes to LoginActivity, and request code 0x01 is the one
        // onActivityResult waits for.
        decryptIntent.setAction("intent_auth");
        startActivityForResult(decryptIntent, 0x01);
    }

    private String getIntentPath() {
        String path = null;
        // Cleared first so a later call never keeps a value from an earlier intent.
        contentPath = null;

        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            // A SEND intent without extras, without EXTRA_STREAM or with a null stream gives a
            // null path.
            if (intent.getExtras() == null) {
                return path;
            }
            Bundle extras = intent.getExtras();
            if (!extras.containsKey(Intent.EXTRA_STREAM)) {
                return path;
            }
            Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);


            if (uri == null) {
                return null;
            }
            String scheme = uri.getScheme();
            // Content and file schemes both go through resolvePath; any other scheme leaves the
            // path null.
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                path = resolvePath(getBaseContext(), uri);
            } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                path = resolvePath(getBaseContext(), uri);
            }

        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            if (intent.getData() == null) {
                return path;
            }
            Uri data = intent.getData();
            if (TextUtils.equals(data.getScheme(), ContentResolver.SCHEME_FILE)) {
                //  handle click origin file
                path = data.getPath();
            } else if (TextUtils.equals(data.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                path = resolvePath(this, data);
                // For content Uris, the app-provider/media mapping in getRealPath is stored
                // alongside the resolvePath result.
                contentPath = getRealPath(data);
            }
        }
        return path;
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_independent;
    }

    //  Converts a content Uri into a local file path: files of the app's own provider live in the
    //  temp directory, MediaStore Uris are resolved through the _data column.
    public String getRealPath(Uri contentUri) {
        // Uris from the app's own "<package>.provider" map to the temp directory by file name. For
        // example, a last segment of "doc.iysx" gives tempDir + "/doc.iysx".
        if (TextUtils.equals(contentUri.getAuthority(), getPackageName() + ".provider")) {
            String packageCachePath = UserSafeboxUtil.getTempDir("temp");
            String fileName = contentUri.getLastPathSegment();
            // A last segment that is not a bare name gives null instead of a path.
            if (!isPlainFileName(fileName)) {
                return null;
            }
            String filePath =  packageCachePath + "/" + fileName; //  获取路径后半部分filename
            return filePath;
        } else if (TextUtils.equals(contentUri.getAuthority(), "media")) {   //  content://media/external/video/media/1
            String[] proj = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            // A media Uri with no matching row falls back to the Uri's own path.
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                File file = new File(path);
                cursor.close();
                return file.getPath();
            }
            return contentUri.getPath();
        } else {
            // Other authorities return the Uri path, which is a provider path, not a file-system
            // path.
            return contentUri.getPath();

        }
    }

    /**
     * "a.iysx" passes. "../a" fails because new File("../a").getName() is "a". ".", "..", empty
     * and null fail outright.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Builds one VIEW intent per activity able to open the file and shows them in a chooser; a
     * missing file or no handler does nothing.
     */
    public void openFile(Activity activity, String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                String type = FileUtil2.getMimeType(file);
                Intent intent = new Intent(); //  新建一个Intent对象
                intent.setAction(Intent.ACTION_VIEW);  //  设置Intent的Action属性
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //  设置标记
                intent.addCategory(Intent.CATEGORY_DEFAULT);  // 设置分类
                intent.setDataAndType(Uri.fromFile(file), type);  //  设置Uri 和 Type
                // The probe intent with a file Uri and the file's MIME type is used only to list
                // candidate activities.
                List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (!resInfo.isEmpty()) {
                    List<Intent> targetedShareIntents = new ArrayList<>();
                    for (ResolveInfo resolveInfo : resInfo) {
                        ActivityInfo info = resolveInfo.activityInfo;
                        Intent targeted = new Intent(Intent.ACTION_VIEW);
                        targeted.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        targeted.setComponent(new ComponentName(info.packageName, info.name));
                        Uri uri = null;
                        // From Android N on, targets get a FileProvider content Uri with
                        // read/write grants; the authority is the same "<package>.provider" that
                        // getRealPath recognizes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {    //  当版本大于等于7.0时
                            uri = FileProvider.getUriForFile(activity,
                                    activity.getApplicationContext().getPackageName() + ".provider", file);
                            //  获取文件的Uri 授权给第三方
                            targeted.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        targeted.setDataAndType(uri, type);

                        targeted.setPackage(info.packageName);
                        // LabeledIntent keeps each target's own label and icon in the chooser.
                        targetedShareIntents.add(new LabeledIntent(targeted, info.packageName, resolveInfo.loadLabel(activity.getPackageManager()), resolveInfo.icon));
                    }
                    // The first target becomes the chooser's main intent and is removed, so it
                    // does not appear twice among the initial intents.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), activity.getString(R.string.ysx_ui_choose_open));
                    if (chooserIntent == null) {
                        Toast.makeText(activity, activity.getString(R.string.ysx_openfile_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The remaining targets are added as extra chooser entries.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new LabeledIntent[targetedShareIntents.size()]));
                    activity.startActivity(chooserIntent);

                }
            }

        } catch (Exception e) {
            // Any failure while building or starting the chooser is only logged.
            Log.e("openFile", "openFail-" + e);
        }
    }

    @Override
    protected void onCreateView(View decryptView) {
        // Order matters: paths must be resolved before initViews shows filePath, and initViews
        // must assign editLayout and decryptButton before updateEditLayout uses them.
        handleIntent();

        initState();

        initViews(decryptView);

        initTopView(decryptView);

        updateEditLayout();
    }

    public void initState() {
        // Make sure user directories are initialized.
        if (AppConstants.userGuid != null && AppConstants.zipPassword != null) {
            UserSafeboxUtil.initUserDirs(AppConstants.userGuid);
        }
    }

    public void updateEditLayout() {
        // ".ysx" hides the password area. ".iysx" shows it with the button disabled until the
        // watcher sees text.
        if (originalPath != null && originalPath.endsWith(ysxSuffix)) {
            editLayout.setVisibility(View.GONE);
        } else if (originalPath != null && originalPath.endsWith(iysxSuffix)) {
            editLayout.setVisibility(View.VISIBLE);
            decryptButton.setClickable(false);
            decryptButton.setEnabled(false);
        } else {
            showToast(getString(R.string.ysx_not_select_ysxfile));
        }
    }

    /**
     * The back button is wired to clickListener, which finishes the activity; the right button is
     * hidden.
     */
    public void initTopView(View rootView) {
        titleLeftButton = rootView.findViewById(R.id.title_left);
        titleCenterView = rootView.findViewById(R.id.title_center);
        titleRightButton = rootView.findViewById(R.id.title_right);

        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton.setVisibility(View.GONE);
        titleCenterView.setVisibility(View.VISIBLE);
        titleCenterView.setText(getString(R.string.ysx_ui_decrypt));
        titleLeftButton.setOnClickListener(clickListener);

    }

    /**
     * Handles the decrypt button and the back button in the title bar.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_decrypt:
                    if (filePath != null) {
                        // A ".ysx" file decrypts only if zipPassword is set; otherwise the click
                        // does nothing.
                        if (filePath.endsWith(ysxSuffix) && AppConstants.zipPassword != null) {
                            decryptTask = new DecryptTask();
                            // Parameter order is path, suffix, key, matching what doDecrypt reads.
                            decryptTask.execute(filePath, ysxSuffix, AppConstants.zipPassword);
                        } else if (filePath.endsWith(iysxSuffix) && editLayout.getVisibility() == View.VISIBLE) {
                            String pwd = pwdEdit.getText().toString();
                            if (pwd != null) {
                                decryptTask = new DecryptTask();
                                decryptTask.execute(filePath, iysxSuffix, pwd);
                            }
                        }
                    }
                    break;
                case R.id.title_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login with request code 0x01 sets filePath; a cancelled login leaves
        // it null.
        if (resultCode == RESULT_OK && requestCode == 0x01) {
            //  if success, get the filepath again.
            if (originalPath != null) {
                Uri uri = Uri.parse(originalPath);
                String uriText = uri.toString();
                // Map a "primary:" document id onto the storage root.
                if (uriText.contains("primary:")) {
                    filePath =
                            UserSafeboxUtil.getStoragePath() + File.separator + uriText.substring(uriText.lastIndexOf("primary:"), uriText.length()).replace("primary:", "");
                } else if (uri.getPath() != null) {
                    File file = new File(uri.getPath());
                    filePath = file.getPath();
                }

                pathText.setText(filePath);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (decryptTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no result
            // reaches a destroyed activity.
            decryptTask.cancel(true);
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, where toasts and
     * openFile are called.
     */
    private class DecryptTask extends AsyncTask<String, Void, Bundle> {

        @Override
        protected Bundle doInBackground(String... params) {
            return doDecrypt(params);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            onDecryptResult(bundle);
        }

        protected Bundle doDecrypt(String... params) {
            String inputName = params[0];
            String suffix = params[1];
            String mCipherKey = params[2];
            File inputFile = new File(inputName);
            // A missing input file returns null, which onDecryptResult reports as no file
            // selected.
            if (inputFile.exists()) {
                // Output directory.
                String storagePath = UserSafeboxUtil.getStoragePath();

                File sdPath = new File(storagePath + "/Jalnedex/");

                if (!sdPath.exists()) {
                    // The output folder is created on demand; the mkdirs result is not checked.
                    sdPath.mkdirs();
                }
                String outputName;
                if (contentPath == null) {
                    String fileName = inputFile.getName();
                    // The name is cut at the first occurrence of the suffix: "photo.jpg.iysx"
                    // becomes "<storage>/Jalnedex/photo.jpg". The click only passes paths ending
                    // with the suffix, so indexOf never returns -1.
                    outputName = sdPath.getPath() + File.separator + fileName.substring(0, fileName.indexOf(suffix));
                } else {
                    String fileName = inputFile.getName();
                    outputName = sdPath.getPath() + File.separator + fileName.substring(0, fileName.indexOf(suffix));
                }

                // A state of 0 means success; paths are added only then, and any other code is
                // shown in the failure toast.
                int state = Cryptography.decrypt(inputFile.getPath(), outputName, mCipherKey, "");

                Bundle bundle = new Bundle();

                bundle.putInt("state", state);
                if (state == 0) {
                    bundle.putString("path", inputName);
                    bundle.putString("topath", outputName);
                }
                return bundle;
            }

            return null;
        }

        protected void onDecryptResult(Bundle bundle) {
            super.onPostExecute(bundle);
            // On success the decrypted file is offered to viewers and its path shown; a null
            // bundle means the input was missing.
            if (bundle != null && bundle.getInt("state") == 0) {
                bundle.getString("path");
                String outputName = bundle.getString("topath");

                openFile(IndependentActivity.this, outputName);

                showToast(getString(R.string.ysx_save_to, outputName));
            } else if (bundle == null) {
                showToast(getString(R.string.ysx_not_select_ysxfile));
            } else {
                showToast(getString(R.string.ysx_ui_decode_fail_code, bundle.getInt("state")));
            }
        }
    }

}
