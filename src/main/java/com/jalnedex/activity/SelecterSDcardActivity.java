/*
 * Lets the user choose a folder for decrypted files and returns that folder to the calling
 * activity as the "paths" extra. onCreateView reads the "type" extra, loads the storage root,
 * wires the title bar and two buttons, then sets the buttons' visibility and labels. The system
 * button builds a fixed subfolder of the storage root from the type. The SD card button opens
 * FileListSelecterPhoneRestoreActivity, and onActivityResult passes on the folder it returns. Both
 * routes end in returnResult, which shows a toast, sets RESULT_OK and finishes; the back button
 * finishes without a result.
 */
package com.jalnedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.file.FileListSelecterPhoneRestoreActivity;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.StorageUtil;
import com.jalnedex.util.UserSafeboxUtil;

public class SelecterSDcardActivity extends BaseActivity {

    private ImageButton titleLeft, titleRight;
    private TextView titleCenter;

    private Button sdcardButton, systemButton;

    private String basePath = "";

    /**
     * Set from the intent's "type" extra. The handled values are picture, video, audio, doc and
     * file. It must be non-null, because a Java switch on a null String throws
     * NullPointerException.
     */
    private String fileType;

    private void readTypeExtra(Intent intent) {
        fileType = intent.getStringExtra("type");
    }

    /**
     * Parses the Build.VERSION.SDK string rather than reading SDK_INT. A value that is not a
     * number gives 0, which updateButtons treats as older than KITKAT.
     */
    public static int getSdkVersion() {
        int sdkVersion = 0;

        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
        } catch (NumberFormatException e) {
            // an unparseable SDK string leaves the version at 0
        }
        return sdkVersion;
    }

    public void loadBasePath() {
        this.basePath = UserSafeboxUtil.getStoragePath();
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_select_sdcard;
    }

    @Override
    protected void onCreateView(View mContentView) {
        // Order matters: updateButtons switches on fileType, and the click handlers build paths
        // from basePath, so both are read before the views are set up.
        readTypeExtra(getIntent());
        loadBasePath();
        initTopUIView(mContentView);
        initUIView(mContentView);
        updateButtons();
    }

    public void initTopUIView(View mContentView) {
        titleLeft = (ImageButton) mContentView.findViewById(R.id.title_left);
        titleRight = (ImageButton) mContentView.findViewById(R.id.title_right);
        titleCenter = (TextView) mContentView.findViewById(R.id.title_center);

        titleLeft.setOnClickListener(clickListener);

        titleCenter.setText(getResources().getString(R.string.str_decrypt_to));
        titleRight.setVisibility(View.GONE);
    }

    public void initUIView(View mContentView) {
        sdcardButton = (Button) mContentView.findViewById(R.id.btn_sdcard);
        systemButton = (Button) mContentView.findViewById(R.id.btn_system);

        sdcardButton.setOnClickListener(clickListener);
        systemButton.setOnClickListener(clickListener);
    }

    public void updateButtons() {
        int sdkVersion = getSdkVersion();
        // The SD card button is shown only below KITKAT (API 19), and only when StorageUtil
        // reports a card. In that case the card path is also stored in AppConstants.sdcardPath.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            StorageUtil storageUtil = new StorageUtil(this.getBaseContext());
            if (StorageUtil.isSdCardAvailable()) {
                sdcardButton.setVisibility(View.VISIBLE);
                AppConstants.sdcardPath = StorageUtil.getSdcardPath();
            } else {
                sdcardButton.setVisibility(View.GONE);
            }
        } else {
            sdcardButton.setVisibility(View.GONE);
        }

        sdcardButton.setText(this.getResources().getString(R.string.str_Phone_SD));
        // A type outside the five cases leaves the system button with its layout text.
        switch (fileType) {
            case "picture":
                systemButton.setText(R.string.ysx_system_album);
                break;
            case "video":
                systemButton.setText(R.string.ysx_system_video);
                break;
            case "audio":
                systemButton.setText(R.string.ysx_system_audio);
                break;
            case "doc":
                systemButton.setText(R.string.ysx_system_documents);
                break;
            case "file":
                systemButton.setText(R.string.ysx_system_folder);
                break;
        }
    }

    /**
     * The caller reads the chosen folder from the "paths" extra. The toast inserts the same path
     * into the ysx_save_to format string.
     */
    public void returnResult(String path) {
        showToast(getString(R.string.ysx_save_to, path));

        Intent intent = new Intent();
        intent.putExtra("paths", path);
        this.setResult(Activity.RESULT_OK, intent);

        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the SD card picker is forwarded. A cancelled pick leaves
        // this screen open so the user can choose again.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            returnResult(data.getStringExtra("paths"));
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_sdcard:
                    Intent intent = new Intent(getBaseContext(), FileListSelecterPhoneRestoreActivity.class);
                    // Request code 2; onActivityResult returns the picked folder.
                    startActivityForResult(intent, 2);
                    break;

                case R.id.btn_system:
                    // type stays -1 for an unknown fileType, so the second switch matches no case
                    // and the tap does nothing.
                    int type = -1;
                    String pathName;
                    switch (fileType) {
                        case "picture":
                            type = 0;
                            break;
                        case "video":
                            type = 1;
                            break;
                        case "audio":
                            type = 2;
                            break;
                        case "doc":
                            type = 3;
                            break;
                        case "file":
                            type = 4;
                            break;
                    }
                    // For example, fileType "video" gives type 1, and a basePath of
                    // /storage/emulated/0 then yields /storage/emulated/0/Jalnedex/Video.
                    switch (type) {
                        case 0:
                            // Every target is basePath plus a fixed subfolder; an empty basePath
                            // makes the path start at "/Jalnedex".
                            pathName = basePath + "/Jalnedex/隐身侠(已解密的）";
                            returnResult(pathName);
                            break;

                        case 1:
                            pathName = basePath + "/Jalnedex/Video";
                            returnResult(pathName);
                            break;

                        case 2:
                            pathName = basePath + "/Jalnedex/Recorder";
                            returnResult(pathName);
                            break;

                        case 3:
                            pathName = basePath + "/Jalnedex/Doc";
                            returnResult(pathName);
                            break;

                        case 4:
                            pathName = basePath + "/Jalnedex/File";
                            returnResult(pathName);
                            break;
                    }
                    break;

                // Finishing without setResult gives the caller RESULT_CANCELED.
                case R.id.title_left:
                    SelecterSDcardActivity.this.finish();
                    break;
            }

        }
    };
}
