/*
 * Passes start, duration, position and the playing state through to the advertiser's HasControls.
 * Pause and seekTo do nothing, and the can* queries all report false, matching that.
 */
package com.calbeto.adk.plugins.ads.ssa;

import com.calbeto.adk.plugins.ads.ssa.shared.Controls;
import com.calbeto.pdk.ads.api.AdMediaPlayerControl;

/**
 * Ad control for ads stitched into the content stream. Start, duration and position (relative to
 * the ad) come from the advertiser; the ad itself cannot be paused or seeked.
 */
public class SSAAdMediaPlayerControl implements AdMediaPlayerControl {

    /**
     * What the advertiser offers this control: its own {@link Controls} and the stream's playing
     * state.
     */
    public interface HasControls extends Controls {
        /**
         * @return whether the stream that the ad is stitched into plays
         */
        boolean isPlaying();
    }

    private final HasControls hasControls;

    public SSAAdMediaPlayerControl(HasControls hasControls) {
        this.hasControls = hasControls;
    }

    @Override
    public void start() {
        // start is the one command passed to the advertiser.
        hasControls.start();
    }

    @Override
    public void pause() {
    }

    @Override
    public int getDuration() {
        return hasControls.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return hasControls.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
    }

    @Override
    public boolean isPlaying() {
        // Reports whether the stream plays, which is not the same as whether an ad is showing.
        return hasControls.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
