/*
 * The int millisecond values top out at 2147483647 ms, about 24.8 days.
 */
package com.calbeto.pdk.playback.api.metrics;

/**
 * Read-only playback metrics, in milliseconds.
 */
public interface PlaybackMetrics
{
    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    boolean isLive();
}
