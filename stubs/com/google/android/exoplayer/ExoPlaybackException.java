// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.ExoPlaybackException.
package com.google.android.exoplayer;

/**
 * A playback failure; the underlying failure is the cause.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
