/*
 * A no-op MediaPlayerControl that is also its own HasMediaPlayerControl, since
 * asMediaPlayerControl returns this instance. Commands are ignored and every query reports an
 * empty, stopped player: zero duration, position and buffer, and not playing.
 */
package com.calbeto.pdk.state.impl.android;

import android.widget.MediaController;

import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;

/**
 * The control the customer reaches while nothing plays: it does nothing and reports nothing.
 */
public class StandbyMediaPlayerControlDefaultImpl implements HasMediaPlayerControl, MediaController.MediaPlayerControl {

    @Override
    public MediaController.MediaPlayerControl asMediaPlayerControl() {
        return this;
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void seekTo(int pos) {
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        // False here, like both seek checks, so a caller that asks first will offer neither pause
        // nor seek.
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
