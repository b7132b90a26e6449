/*
 * Keeps the reported playback position still while paused. pause captures the position from the
 * supplied HasCurrentPosition, and getCurrentPosition returns that captured value until seek or
 * start switches back to live reads. Until setHasCurrentPosition is called the source answers -1.
 * load and seek also reset the captured value to -1, so a read right after load returns -1.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

public class ExoPauseNormalizer {

    private enum State {
        PLAYING, PAUSING
    }

    public interface HasCurrentPosition {
        int getCurrentPosition();
    }

    private State state;
    private HasCurrentPosition hasCurrentPosition;
    private int pauseCurrentPosition;

    public ExoPauseNormalizer () {
        state = State.PAUSING;
        pauseCurrentPosition = -1;
        hasCurrentPosition = new HasCurrentPosition() {
            @Override
            public int getCurrentPosition() {
                return -1;
            }
        };
    }

    /**
     * Unlike start, seek also discards the captured pause position.
     */
    public synchronized void seek() {
        state = State.PLAYING;
        pauseCurrentPosition = -1;
    }
    public synchronized void pause() {
        state = State.PAUSING;
        pauseCurrentPosition = hasCurrentPosition.getCurrentPosition();
    }
    public synchronized void start() {
        state = State.PLAYING;
    }
    public synchronized void load() {
        state = State.PAUSING;
        pauseCurrentPosition = -1;
    }

    // while paused, report the position captured at pause time
    public synchronized int getCurrentPosition() {
        switch (state){
            case PAUSING:
                return pauseCurrentPosition;
            default:
                return hasCurrentPosition.getCurrentPosition();
        }
    }

    public synchronized void setHasCurrentPosition(HasCurrentPosition hasCurrentPosition) {
        this.hasCurrentPosition = hasCurrentPosition;
    }
}
