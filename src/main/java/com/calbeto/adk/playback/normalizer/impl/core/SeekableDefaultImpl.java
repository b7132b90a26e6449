/*
 * Forwards every Seekable call to a SeekableDefaultCore, which reset() throws away and rebuilds to
 * get a fresh state machine. Each core reads the player through a callback that fetches the
 * canSeek field on every call, so setCanSeek reaches the current core without a rebuild. All cores
 * share one seekSuccessHandler, so listeners stay registered across resets. Until setCanSeek is
 * called, a no-op player is used.
 */
package com.calbeto.adk.playback.normalizer.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.playback.normalizer.api.SeekSuccessEvent;
import com.calbeto.adk.playback.normalizer.api.Seekable;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;

class SeekableDefaultImpl implements Seekable {
    private final HasCurrentTime hasCurrentTime;
    private final int failedSeekResetThreshold;
    private CanSeek canSeek = new CanSeekNoop();
    private final int seekPrecision;
    private Seekable seekableCore;
    private final HasValueChangeHandlers<SeekSuccessEvent> seekSuccessHandler = new HasValueChangeHandlersTrait<SeekSuccessEvent>();
    private final int shortSeekResetThreshold;

    /**
     * @param seekPrecision            Tells how close the current position of the canseeker needs to be with the seekTo for it to fire an event back saying the position has been found.
     * @param failedSeekResetThreshold Used to determine whether to reset if the the currently seeking to position hasn't been reached after this amount of time.
     */
    public SeekableDefaultImpl(HasCurrentTime hasCurrentTime, int seekPrecision, int failedSeekResetThreshold, int shortSeekResetThreshold) {
        this.hasCurrentTime = hasCurrentTime;
        this.seekPrecision = seekPrecision;
        this.failedSeekResetThreshold = failedSeekResetThreshold;
        this.shortSeekResetThreshold = shortSeekResetThreshold;
        seekableCore = generateSeekableCore();
    }

    public void blockingEventStart(String eventName) {
        seekableCore.blockingEventStart(eventName);
    }

    public void blockingEventEnd(String eventName) {
        seekableCore.blockingEventEnd(eventName);
    }

    public int getCurrentPosition() {
        return seekableCore.getCurrentPosition();
    }

    public void seekTo(int position) {
        seekableCore.seekTo(position);
    }

    public void seekToFinished(int position) {
        seekableCore.seekToFinished(position);
    }

    @Override
    public void reset() {
        // The old core's reset runs first; its state, blocking events and last target are then
        // dropped along with it.
        seekableCore.reset();
        seekableCore = generateSeekableCore();
    }

    @Override
    public boolean isResetting() {
        return seekableCore.isResetting();
    }

    @Override
    public void playbackStarted() {
        seekableCore.playbackStarted();
    }

    @Override
    public void playbackStopped() {
        seekableCore.playbackStopped();
    }

    @Override
    public HasValueChangeHandlers<SeekSuccessEvent> getSeekSuccessHandler() {
        return seekSuccessHandler;
    }

    private Seekable generateSeekableCore() {
        // Captures this wrapper rather than the current player, so later setCanSeek calls are seen
        // by this core.
        return new SeekableDefaultCore(new SeekableDefaultCore.HasCanSeek() {
            public CanSeek getCanSeek() {
                return canSeek;
            }
        }, hasCurrentTime, seekPrecision, failedSeekResetThreshold, shortSeekResetThreshold, seekSuccessHandler);
    }

    public void setCanSeek(CanSeek canSeek) {
        this.canSeek = canSeek;
    }

    @Override
    public Lifecycle getLifecycle() {
        return seekableCore.getLifecycle();
    }

    /**
     * Player used before setCanSeek: position -1, never seeking, and seek, stop and start do
     * nothing, so a core can run before a real player is set.
     */
    private static class CanSeekNoop implements CanSeek {
        public int getCurrentPosition() {
            return -1;
        }

        public void seekTo(int position) {

        }

        public boolean isSeeking() {
            return false;
        }

        @Override
        public void stop() {

        }

        @Override
        public void start() {

        }
    }
}
