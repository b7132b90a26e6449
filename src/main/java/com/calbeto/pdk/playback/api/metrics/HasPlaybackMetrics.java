/*
 * Hands out a PlaybackMetrics view, whose methods only read values.
 */
package com.calbeto.pdk.playback.api.metrics;

/**
 * A source of read-only playback metrics.
 */
public interface HasPlaybackMetrics
{
    PlaybackMetrics getPlaybackMetrics();
}
