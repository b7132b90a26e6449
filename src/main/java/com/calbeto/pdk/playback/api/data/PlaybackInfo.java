/*
 * Immutable event data that pairs a duration with whether the kernel is now playing or pausing.
 */
package com.calbeto.pdk.playback.api.data;

/**
 * The kernel started or paused playback.
 */
public class PlaybackInfo
{
    public enum PlaybackState
    {
        PLAYING,
        PAUSING
    }

    private final int duration;
    private final PlaybackState state;

    public PlaybackInfo(int duration, PlaybackState state)
    {
        this.duration = duration;
        this.state = state;
    }
}
