/*
 * A menu screen that sends the user to one of four pickers (all files, photos, videos or audio)
 * and passes the chosen file paths back to the screen that opened it. Each menu row logs an
 * analytics event, then starts its picker with request code 1; the photo, video and audio pickers
 * also get "comefrom" set to "CLOUD". onActivityResult takes the "paths" string list from the
 * picker's result, puts it in a new intent, sets RESULT_OK and finishes. To the caller, the paths
 * look as if this screen produced them.
 */
package com.jalnedex.cloud.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.safebox.audio.SelectorForAudioAlbumList;
import com.jalnedex.activity.safebox.picture.SelectorForAlbumList;
import com.jalnedex.activity.safebox.video.SelectorForVideoAlbumList;
import com.jalnedex.base.BaseNetActivity;

import java.util.ArrayList;

public class CloudUploadGateActivity extends BaseNetActivity {
    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;

    private LinearLayout selectAllLayout;
    private LinearLayout selectPhotoLayout;
    private LinearLayout selectVideoLayout;
    private LinearLayout selectAudioLayout;
    @Override
    protected int getContentView() {
        return R.layout.activity_cloud_upload_gate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returned no data, leaves this screen open so the user
        // can choose another source.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bundle bundle;
        switch (requestCode) {
            // Copies "paths" into a new Bundle, so only that key reaches the caller. The picker's
            // result must carry extras, because getExtras is dereferenced directly.
            case 1:
                bundle = data.getExtras();
                ArrayList<String> file_paths = bundle.getStringArrayList("paths");
                Intent intent = new Intent();
                Bundle mbundle = new Bundle();
                mbundle.putStringArrayList("paths", file_paths);
                intent.putExtras(mbundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            // Unlike code 1, this reuses the picker's own Bundle, so any other extras it returned
            // are passed on with "paths".
            case 2:
                bundle = data.getExtras();
                ArrayList<String> aFile_paths = bundle.getStringArrayList("paths");
                Intent photoIntent = new Intent();
                // Putting the same list back under "paths" leaves the bundle's content as it was.
                bundle.putStringArrayList("paths", aFile_paths);
                photoIntent.putExtras(bundle);
                setResult(Activity.RESULT_OK, photoIntent);
                finish();
                break;
            // Same relay as code 2, for the video list.
            case 3:
                bundle = data.getExtras();
                ArrayList<String> videoFile_paths = bundle.getStringArrayList("paths");
                Intent videoIntent = new Intent();
                bundle.putStringArrayList("paths", videoFile_paths);
                videoIntent.putExtras(bundle);
                setResult(Activity.RESULT_OK, videoIntent);
                finish();
                break;
            // Same relay as code 2, for the audio list.
            case 4:
                bundle = data.getExtras();
                ArrayList<String> audioFile_paths = bundle.getStringArrayList("paths");
                Intent audioIntent = new Intent();
                bundle.putStringArrayList("paths", audioFile_paths);
                audioIntent.putExtras(bundle);
                setResult(Activity.RESULT_OK, audioIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreateView(View viewRoot) {
        leftButton = (ImageButton) viewRoot.findViewById(R.id.title_left);
        titleView = (TextView) viewRoot.findViewById(R.id.title_center);
        rightButton = (ImageButton) viewRoot.findViewById(R.id.title_right);

        selectAllLayout = (LinearLayout) viewRoot.findViewById(R.id.llSelectAll);
        selectPhotoLayout = (LinearLayout) viewRoot.findViewById(R.id.llSelectPhoto);
        selectVideoLayout = (LinearLayout) viewRoot.findViewById(R.id.llSelectVideo);
        selectAudioLayout = (LinearLayout) viewRoot.findViewById(R.id.llSelectAudio);

        titleView.setText(R.string.ysx_select_file);
        leftButton.setOnClickListener(itemClickListener);
        rightButton.setVisibility(View.GONE);

        selectAllLayout.setOnClickListener(itemClickListener);
        selectPhotoLayout.setOnClickListener(itemClickListener);
        selectVideoLayout.setOnClickListener(itemClickListener);
        selectAudioLayout.setOnClickListener(itemClickListener);
    }


    /**
     * Rows that choose a source fall out of the switch with an intent to start. Back and unknown
     * ids return early.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.llSelectAll:
                    MobclickAgent.onEvent(getBaseContext(), "encryption_cloud_allfile");
                    intent = new Intent(CloudUploadGateActivity.this, FileListUploadSelectorActivity.class);
                    break;
                case R.id.llSelectPhoto:
                    MobclickAgent.onEvent(getBaseContext(), "encryption_cloud_picture");

                    intent = new Intent(CloudUploadGateActivity.this, SelectorForAlbumList.class);
                    // Tells the picker that it was opened from the cloud flow.
                    intent.putExtra("comefrom", "CLOUD");
                    break;
                case R.id.llSelectVideo:
                    MobclickAgent.onEvent(getBaseContext(), "encryption_cloud_video");

                    intent = new Intent(CloudUploadGateActivity.this, SelectorForVideoAlbumList.class);
                    intent.putExtra("comefrom", "CLOUD");
                    break;
                case R.id.llSelectAudio:
                    MobclickAgent.onEvent(getBaseContext(), "encryption_cloud_frequency");

                    intent = new Intent(CloudUploadGateActivity.this, SelectorForAudioAlbumList.class);
                    intent.putExtra("comefrom", "CLOUD");

                    break;

                // Finishing without setResult gives the caller RESULT_CANCELED, the default
                // result.
                case R.id.title_left:
                    finish();
                    return;
                default:
                    return;
            }
            // All four pickers share request code 1, so each picker's result is handled by the
            // case 1 branch of onActivityResult.
            startActivityForResult(intent, 1);

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume to close the analytics session for this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
