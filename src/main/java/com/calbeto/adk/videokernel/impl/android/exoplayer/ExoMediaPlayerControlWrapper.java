/*
 * Gives media controllers one control object that outlives every load: the player builder and
 * unload swap the inner control through setMediaPlayerControl, and while no control is set, calls
 * do nothing or return neutral values. Position reads go to the pause normalizer, which reads from
 * the seek proxy monitor. Seeks go to the monitor instead of the engine control. The state, ended
 * and live flags are volatile because they are written from player callbacks and read by
 * controllers on other threads.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer;

import android.widget.MediaController;

import com.calbeto.adk.videokernel.impl.android.exoplayer.player.ExoPauseNormalizer;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.SeekProxyMonitor;
import com.calbeto.pdk.player.control.api.LiveMediaPlayerControl;

/**
 * The ExoPlayer kernel's control. It wraps the control of the current player, which changes on
 * every load. Seeks go through the SeekProxyMonitor, which reports the seek target until playback
 * has passed it, and the ExoPauseNormalizer freezes that position while paused. It also mirrors
 * the player state, the ended flag and, for HLS, whether the stream is live.
 */
public class ExoMediaPlayerControlWrapper implements MediaController.MediaPlayerControl, LiveMediaPlayerControl {

    private final SeekProxyMonitor seekProxyMonitor;
    private final ExoPauseNormalizer pauseNormalizer;

    /**
     * Null before the first player and after unload. Each control method checks it, so a
     * controller can keep calling between loads.
     */
    private volatile MediaController.MediaPlayerControl control;
    private volatile int state;
    private volatile boolean ended;
    private volatile boolean live;

    public ExoMediaPlayerControlWrapper(final SeekProxyMonitor seekProxyMonitor, ExoPauseNormalizer pauseNormalizer) {
        this.seekProxyMonitor = seekProxyMonitor;
        this.pauseNormalizer = pauseNormalizer;
        // The normalizer takes its positions from the monitor, so a position read runs wrapper,
        // then normalizer, then monitor.
        pauseNormalizer.setHasCurrentPosition(new ExoPauseNormalizer.HasCurrentPosition() {
            @Override
            public int getCurrentPosition() {
                return seekProxyMonitor.getCurrentPosition();
            }
        });
    }

    public void setMediaPlayerControl(MediaController.MediaPlayerControl control) {
        this.control = control;
        // The monitor gets the same control in the same call, so the wrapper and the monitor
        // always refer to one player.
        seekProxyMonitor.setControl(control);
    }

    public void initSeek(int position) {
        seekProxyMonitor.initSeek(position);
    }

    public void setState(int exoState) {
        state = exoState;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    @Override
    public boolean isLive() {
        return live;
    }

    @Override
    public void start() {
        if (control == null) {
            return;
        }
        control.start();
        pauseNormalizer.start();
    }

    @Override
    public void pause() {
        if (control == null) {
            return;
        }
        // The normalizer is told before the engine pauses. In start() it is told after the engine
        // starts.
        pauseNormalizer.pause();
        control.pause();
    }

    @Override
    public int getDuration() {
        // -1 means no player, as in ExoVideoImplementation.getCurrentPosition.
        return control == null ? -1 : control.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        // Unlike the other methods, this one has no null check on the control. The value is
        // whatever the normalizer returns.
        return pauseNormalizer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        if (control == null) {
            return;
        }
        // The normalizer is told of the seek first, and the target then goes to the monitor, never
        // straight to the control.
        pauseNormalizer.seek();
        seekProxyMonitor.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        // Returns false once the ended flag is set, even if the engine control still reports that
        // it is playing.
        return control != null && !ended && control.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return control == null ? 0 : control.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
