/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (com.google.android.exoplayer2): not the vendor's code;
 * ExoPlayer is not served by a reachable registry. Written from what the app calls: it plays a URI
 * through the platform's VideoView (android.media.MediaPlayer) and reports failures as
 * ExoPlaybackException.
 */
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

public class SimpleExoPlayer {

    /** hears a failure of playback */
    public interface ErrorListener {
        void onPlayerError(ExoPlaybackException error);
    }

    private final VideoView mVideoView;
    private boolean mPlayWhenReady;
    private boolean mReleased;

    public SimpleExoPlayer(VideoView videoView, final ErrorListener listener) {
        mVideoView = videoView;
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    int type = what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
                            ? ExoPlaybackException.TYPE_RENDERER : ExoPlaybackException.TYPE_SOURCE;
                    listener.onPlayerError(new ExoPlaybackException(type, "MediaPlayer error " + what + "/" + extra));
                }
                return true;
            }
        });
    }

    public void prepare(Uri uri) {
        mVideoView.setVideoURI(uri);
    }

    /**
     * Plays (true) or pauses (false).
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        if (mReleased) {
            return;
        }
        if (playWhenReady) {
            mVideoView.start();
        } else if (mVideoView.canPause()) {
            mVideoView.pause();
        }
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public long getCurrentPosition() {
        return mReleased ? 0 : mVideoView.getCurrentPosition();
    }

    public long getDuration() {
        return mReleased ? 0 : mVideoView.getDuration();
    }

    public void seekTo(long positionMs) {
        if (!mReleased) {
            mVideoView.seekTo((int) positionMs);
        }
    }

    public void stop() {
        if (!mReleased) {
            mVideoView.stopPlayback();
        }
    }

    public void release() {
        if (!mReleased) {
            mVideoView.stopPlayback();
            mReleased = true;
        }
    }
}
