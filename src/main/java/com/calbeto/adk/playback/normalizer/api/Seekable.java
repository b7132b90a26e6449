/*
 * Declares the seek normaliser's contract and holds no behaviour itself. Callers report seeks,
 * named blocking events and playback start and stop through it. The normaliser drives a CanSeek,
 * reads a HasCurrentTime millisecond clock, and announces reached targets through the seek-success
 * handler.
 */
package com.calbeto.adk.playback.normalizer.api;

import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.event.HasValueChangeHandlers;

/**
 * Normalises seeking on a player ({@link CanSeek}): while a seek is in flight the target is
 * reported as the position, seeks that get stuck are retried or reset, and seeks are held while
 * named blocking events run.
 */
public interface Seekable extends HasLifecycle {

    void blockingEventStart(String eventName);

    void blockingEventEnd(String eventName);

    int getCurrentPosition();

    void seekTo(int position);

    void seekToFinished(int position);

    void reset();

    boolean isResetting();

    void playbackStarted();

    void playbackStopped();

    /**
     * Fires when a seek has reached its target within the seek precision.
     */
    HasValueChangeHandlers<SeekSuccessEvent> getSeekSuccessHandler();

    /**
     * The player being normalised.
     */
    interface CanSeek {
        /**
         * Positions are int here, as in Seekable's own getCurrentPosition and seekTo, so values
         * pass between the two unchanged.
         */
        int getCurrentPosition();

        void seekTo(int position);

        boolean isSeeking();

        void stop();

        void start();
    }

    /**
     * Clock in milliseconds.
     */
    interface HasCurrentTime {
        long getCurrentTime();
    }
}
