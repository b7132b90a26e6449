/*
 * One call with the expected duration of the media just loaded.
 */
package com.calbeto.adk.videokernel.api;

/**
 * Receives the duration the playlist expects for the media just loaded.
 */
public interface TimerUpdater
{
    void update(long expectedMediaDuration);
}
