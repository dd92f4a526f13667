/*
 * Stand-in for ExoPlayer's ExoPlaybackException (com.google.android.exoplayer2): not the vendor's
 * code; ExoPlayer is not served by a reachable registry. Written from what the app calls: the
 * error the stand-in player reports when playback fails.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    /** the media could not be read or played */
    public static final int TYPE_SOURCE = 0;
    /** the player itself failed */
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    public ExoPlaybackException(int type, String message) {
        super(message);
        this.type = type;
    }
}
