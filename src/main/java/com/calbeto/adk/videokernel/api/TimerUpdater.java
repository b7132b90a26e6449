package com.calbeto.adk.videokernel.api;

/**
 * Receives, regularly, the duration the playlist expects for the loaded media.
 */
public interface TimerUpdater
{
    void update(long expectedMediaDuration);
}
