/*
 * Implements DemoPlayer.Listener only to record the width and height from the last size report.
 * State and error callbacks do nothing.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.visibility;

import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;

/**
 * Remembers the last video size the player reported, for layout passes that find no better
 * source.
 */
public class DemoPlayerListener implements DemoPlayer.Listener {

    /**
     * -1 means no size has been reported yet. Volatile so that a layout pass reads the values the
     * player last wrote.
     */
    private volatile int lastWidth = -1;
    private volatile int lastHeight = -1;

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        lastWidth = width;
        lastHeight = height;
    }

    public int getLastWidth() {
        return lastWidth;
    }

    public int getLastHeight() {
        return lastHeight;
    }
}
