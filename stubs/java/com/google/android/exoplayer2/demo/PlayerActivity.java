/*
 * Stand-in for the ExoPlayer demo app's PlayerActivity (com.google.android.exoplayer2.demo): not
 * the vendor's code; the demo is no library artifact. Written from what the app calls: a screen
 * that plays the intent's data URI full screen with play/pause/seek controls, keeping the position
 * across pause and resume. Subclasses may override onPlayerError and call initializePlayer and
 * releasePlayer; the player is in the field player.
 */
package com.google.android.exoplayer2.demo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerActivity extends Activity implements SimpleExoPlayer.ErrorListener {
    private static final String TAG = "PlayerActivity";

    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String EXTENSION_EXTRA = "extension";

    protected SimpleExoPlayer player;
    private VideoView videoView;
    private long resumePosition;
    private boolean shouldAutoPlay = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        setContentView(root);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        releasePlayer();
        resumePosition = 0;
        shouldAutoPlay = true;
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player == null) {
            initializePlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * Makes the player for the intent's URI and starts it at the kept position.
     */
    protected void initializePlayer() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            Log.e(TAG, "no media to play");
            return;
        }
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer(videoView, this);
        player.prepare(uri);
        if (resumePosition > 0) {
            player.seekTo(resumePosition);
        }
        player.setPlayWhenReady(shouldAutoPlay);
    }

    /**
     * Keeps the position and frees the player.
     */
    protected void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            resumePosition = Math.max(0, player.getCurrentPosition());
            player.release();
            player = null;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e(TAG, "playback failed", e);
        // the position stays, so a new start goes on from there
        if (player != null) {
            resumePosition = Math.max(0, player.getCurrentPosition());
        }
    }
}
