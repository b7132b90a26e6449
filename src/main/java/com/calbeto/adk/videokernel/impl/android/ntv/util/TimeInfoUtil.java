/*
 * Computes one TimeInfo at construction and keeps it. getTimeInfo returns that same instance on
 * every call.
 */
package com.calbeto.adk.videokernel.impl.android.ntv.util;

import com.calbeto.pdk.playback.api.metrics.HasPlaybackMetrics;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.api.shared.data.TimeInfo;

/**
 * Builds the {@link TimeInfo} of a clip of a playlist: the time within the clip, from the stream
 * position and the clip's start time, and the time on the whole timeline.
 */
public class TimeInfoUtil {
    private final TimeInfo timeInfo;

    /**
     * Takes the timeline duration from the player-state metrics and the stream position from the
     * video kernel metrics. For an ad the given position is used instead, because the ad control
     * counts from the ad's own start, as the ad clip's times do.
     */
    public TimeInfoUtil(HasPlaybackMetrics playerStatePlaybackMetrics, HasPlaybackMetrics videoKernelPlaybackMetrics,
                        Clip clip, Playlist playlist, int currentPosition) {
        // The live flag always comes from the video kernel metrics, for ad and non-ad clips alike.
        this(playerStatePlaybackMetrics.getPlaybackMetrics().getDuration(),
                clip.isAd() ? currentPosition : videoKernelPlaybackMetrics.getPlaybackMetrics().getCurrentPosition(),
                clip,
                playlist,
                currentPosition,
                videoKernelPlaybackMetrics.getPlaybackMetrics().isLive());
    }

    /**
     * @param duration         duration of the whole timeline
     * @param absolutePosition position in the stream, the time base of the clip's start time
     * @param position         position on the whole timeline
     */
    public TimeInfoUtil(int duration, int absolutePosition, Clip clip, Playlist playlist, int position, boolean isLive) {
        // Clip time is the stream position minus the clip's start. For example, with
        // absolutePosition 95000 and a clip start of 90000 it is 5000, stored next to the clip
        // length, the timeline position and the timeline duration.
        timeInfo = new TimeInfo(absolutePosition - clip.getStartTime(), clip.getLength(), position, duration, isLive);
    }

    public TimeInfo getTimeInfo() {
        return timeInfo;
    }
}
