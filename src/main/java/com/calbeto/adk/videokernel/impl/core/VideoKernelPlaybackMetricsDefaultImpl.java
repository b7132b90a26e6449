/*
 * Answers playback metric queries by reading the injected video implementation on every call.
 * Nothing is cached, so each value is the kernel's state at the moment of the query. Position,
 * duration and the playing flag come from its media player control, and the live flag comes from
 * its live control.
 */
package com.calbeto.adk.videokernel.impl.core;

import com.calbeto.adk.videokernel.api.VideoImplementation;
import com.calbeto.pdk.playback.api.metrics.HasPlaybackMetrics;
import com.calbeto.pdk.playback.api.metrics.PlaybackMetrics;

import javax.inject.Inject;

/**
 * The playback metrics of the video kernel itself, whatever control the customer currently sees.
 */
public class VideoKernelPlaybackMetricsDefaultImpl implements HasPlaybackMetrics, PlaybackMetrics {
    private final VideoImplementation videoImplementation;

    @Inject
    public VideoKernelPlaybackMetricsDefaultImpl(VideoImplementation videoImplementation) {
        this.videoImplementation = videoImplementation;
    }

    @Override
    public PlaybackMetrics getPlaybackMetrics() {
        // Returns itself, so every caller reads through this object's single reference to the
        // kernel.
        return this;
    }

    @Override
    public int getCurrentPosition() {
        return videoImplementation.asMediaPlayerControl().getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoImplementation.asMediaPlayerControl().getDuration();
    }

    @Override
    public boolean isPlaying() {
        return videoImplementation.asMediaPlayerControl().isPlaying();
    }

    @Override
    public boolean isLive() {
        return videoImplementation.asLiveMediaPlayerControl().isLive();
    }
}
