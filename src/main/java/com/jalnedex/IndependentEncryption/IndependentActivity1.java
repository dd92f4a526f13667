/*
 * Encrypts the file this activity was opened with, using a typed password, and stores the result
 * with the ".iysx" suffix that IndependentActivity decrypts with a typed password. onCreateView
 * runs handleIntent to turn the intent into originalPath and then filePath, without any suffix
 * check. It then binds the password field, whose watcher enables the shared button only when text
 * is present. A click starts EncryptTask with the path and password. The task writes a same-named
 * file into the Jalnedex folder under the storage path, and onEncryptResult renames it by
 * appending ".iysx". It reuses IndependentActivity's layout, view ids and static resolvePath.
 */
package com.jalnedex.IndependentEncryption;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.base.BaseNoReceiverActivity;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;

public class IndependentActivity1 extends BaseNoReceiverActivity {

    private ImageButton titleLeftButton;
    private TextView titleCenterView;
    private ImageButton titleRightButton;

    private TextView pathText;
    private Button encryptButton;
    private EditText pwdEdit;

    /**
     * Filled by handleIntent before getIntentPath reads it.
     */
    private Intent intent = null;
    /**
     * Path passed to EncryptTask; it stays null when the intent gives no usable path, and then the
     * button does nothing.
     */
    private String filePath;
    private String originalPath = null;
    private String contentPath = null;
    private CharSequence inputText;

    private EncryptTask encryptTask;

    private void initViews(View decryptView) {
        pathText = decryptView.findViewById(R.id.tv_decrypt_path);
        encryptButton = decryptView.findViewById(R.id.btn_decrypt);
        pwdEdit = decryptView.findViewById(R.id.et_pwd);
        pwdEdit.addTextChangedListener(textWatcher);
        // Clearing the field fires the watcher with empty text, so the button starts disabled.
        pwdEdit.setText(null);
        encryptButton.setOnClickListener(clickListener);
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
            if (inputText.length() > 0) {
                encryptButton.setClickable(true);
                encryptButton.setEnabled(true);
            } else {
                encryptButton.setClickable(false);
                encryptButton.setEnabled(false);

            }
        }
    };


    /**
     * Any resolvable path is accepted here; unlike decryption, the suffix is not checked.
     */
    private void handleIntent() {
        intent = getIntent();
        originalPath = getIntentPath();
        if (originalPath != null){
            Uri uri = Uri.parse(originalPath);
            String uriText = uri.toString();
            // Map a "primary:" document id onto the storage root.
            if (uriText.contains("primary:")){
                // Example: "…/primary:Docs/notes.txt" becomes the storage path, a separator, and
                // "Docs/notes.txt".
                filePath =
                        UserSafeboxUtil.getStoragePath() + File.separator + uriText.substring(uriText.lastIndexOf("primary:"), uriText.length()).replace("primary:", "");
            }else if (uri.getPath() != null){
                File file = new File(uri.getPath());
                filePath = file.getPath();
            }
        }
    }

    /**
     * Resets contentPath, then reads the path from EXTRA_STREAM for SEND or from the data Uri for
     * VIEW; missing pieces give null.
     */
    private String getIntentPath() {
        String path = null;
        contentPath = null;

        if (Intent.ACTION_SEND.equals(intent.getAction())) {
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
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                // For a SEND content Uri, the provider must return a cursor before getRealPath is
                // used; a null cursor leaves the path null.
                Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
                if(returnCursor != null){
                    returnCursor.moveToFirst();
                    path = getRealPath(uri);
                    returnCursor.close();
                }
            } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                path = uri.getPath();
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
                // VIEW content Uris reuse IndependentActivity's document-aware resolver.
                path = IndependentActivity.resolvePath(this, data);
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
        // Same mapping as in IndependentActivity, except that a null DATA value falls back to the
        // Uri path, since new File(null) would throw.
        if (TextUtils.equals(contentUri.getAuthority(), getPackageName() + ".provider")) {
            String packageCachePath = UserSafeboxUtil.getTempDir("temp");
            String fileName = contentUri.getLastPathSegment();
            if (!isPlainFileName(fileName)) {
                return null;
            }
            String filePath =  packageCachePath + "/" + fileName; //  获取路径后半部分filename
            return filePath;
        } else if (TextUtils.equals(contentUri.getAuthority(), "media")) {   //  content://media/external/video/media/1
            String[] proj = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                if (path == null) {
                    cursor.close();
                    return contentUri.getPath();
                }
                File file = new File(path);
                cursor.close();
                return file.getPath();
            }
            return contentUri.getPath();
        } else {
            return contentUri.getPath();

        }
    }

    /**
     * Accepts only a bare name: "../a" fails because new File("../a").getName() is "a".
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    @Override
    protected void onCreateView(View encryptView) {
        // handleIntent must run before initViews so the path text shows the resolved filePath.
        handleIntent();

        initState();

        initViews(encryptView);

        initTopView(encryptView);

        updateEncryptLabel();
    }

    public void initState() {
        // Make sure user directories are initialized.
        if (AppConstants.userGuid != null && AppConstants.zipPassword != null) {
            UserSafeboxUtil.initUserDirs(AppConstants.userGuid);
        }
    }

    public void updateEncryptLabel() {
        // The shared layout's button is relabelled for encryption.
        encryptButton.setText(getString(R.string.ysx_ui_encrypt));
    }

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
     * Handles the encrypt button and the back button in the title bar.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The layout's decrypt button id acts as the encrypt button; it is disabled while
                // the password field is empty.
                case R.id.btn_decrypt:
                    if (filePath != null) {
                        String pwd = pwdEdit.getText().toString();
                        if (pwd != null) {
                            encryptTask = new EncryptTask();
                            encryptTask.execute(filePath, pwd);
                        }
                    }
                    break;
                case R.id.title_left:
                    finish();
                    break;
            }
        }
    };

    private class EncryptTask extends AsyncTask<String, Void, Bundle> {

        @Override
        protected Bundle doInBackground(String... params) {
            return doEncrypt(params);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            onEncryptResult(bundle);
        }

        /**
         * Parameters are the path and then the password, in the order the click passes them.
         */
        protected Bundle doEncrypt(String... params) {
            String inputName = params[0];
            String mCipherKey = params[1];
            File inputFile = new File(inputName);
            if (inputFile.exists()) {
                // Output directory.
                String storagePath = UserSafeboxUtil.getStoragePath();
                File sdPath = new File(storagePath + "/Jalnedex/");
                if (!sdPath.exists()) {
                    sdPath.mkdirs();
                }
                // The output keeps the input's name: "notes.txt" is written as
                // "<storage>/Jalnedex/notes.txt".
                String outputName = storagePath + "/Jalnedex/" + inputFile.getName();

                // A state of 0 means success; paths are added to the bundle only then.
                int state = Cryptography.encrypt(inputFile.getPath(), outputName, mCipherKey, "");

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

        protected void onEncryptResult(Bundle bundle) {
            if (bundle != null && bundle.getInt("state") == 0) {
                bundle.getString("path");
                String outputName = bundle.getString("topath");

                File file = new File(outputName);

                // Appending ".iysx" gives "notes.txt.iysx", which IndependentActivity later cuts
                // back to "notes.txt" when decrypting.
                if (file.exists()) file.renameTo(new File(file.getPath() + ".iysx"));

                showToast(getString(R.string.ysx_save_to, outputName));
            } else {
                // A null bundle, meaning the input file was missing, is reported with code -1.
                showToast(getString(R.string.ysx_ui_decode_fail_code, bundle != null ? bundle.getInt("state") : -1));
            }
        }
    }

}
