/*
 * Video screen built on the ExoPlayer demo PlayerActivity that adds a retry prompt when the player
 * reports an error and a network-type check each time the activity resumes.
 */
package cn.drasalio.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import cn.drasalio.android.filebrowser.util.FileOptDialogBuilder;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.widget.CustomDialog;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.demo.PlayerActivity;

public class VideoPlayerActivity extends PlayerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        super.onPlayerError(e);

        // After the base handling, a dialog asks whether to retry playback, and touches outside it
        // do not close it. Confirming calls initializePlayer; cancelling only dismisses the
        // dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("播放失败");
        builder.setMessage("需要重新尝试播放吗");
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        initializePlayer();

                    }
                });
        CustomDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the net type is not 1, playback is paused before the 3G prompt, so it waits for
        // the user's answer.
        if (1 != NetworkHelpers.getCurrentNetType(this)) {
            player.setPlayWhenReady(false);
        }

        // Whenever the helper invokes this listener, the player is released and built again, so
        // playback restarts on a fresh player. The last argument labels the operation being
        // confirmed.
        FileOptDialogBuilder.checkTransferIn3GNet(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                releasePlayer();
                initializePlayer();
            }
        }, "播放视频");

    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
