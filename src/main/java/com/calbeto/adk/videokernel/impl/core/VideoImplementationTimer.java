/*
 * Forwards a positive expected media duration to the timer updater of the injected video
 * implementation, and acts as its own lifecycle with empty callbacks.
 */
package com.calbeto.adk.videokernel.impl.core;

import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.videokernel.api.VideoImplementation;

import javax.inject.Inject;

/**
 * Pushes the expected duration of the media that plays into the kernel's TimerUpdater.
 */
public class VideoImplementationTimer implements HasLifecycle, Lifecycle {
    private final VideoImplementation videoImplementation;

    @Inject
    public VideoImplementationTimer(VideoImplementation videoImplementation) {
        this.videoImplementation = videoImplementation;
    }

    /**
     * A value of zero or less pushes nothing.
     */
    public void setExpectedMediaDuration(long expectedMediaDuration) {
        // For example, 0 and -1 leave the updater's current value in place, while 90000 is passed
        // on unchanged.
        if (expectedMediaDuration > 0) {
            videoImplementation.asTimerUpdater().update(expectedMediaDuration);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        // Returning itself makes the empty destroy, pause and resume below the callbacks that
        // lifecycle owners call.
        return this;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
