package com.calbeto.adk.videokernel.impl.core;

import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.videokernel.api.VideoImplementation;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Pushes the expected duration of the media that plays into the kernel's TimerUpdater, at once
 * and then periodically, so that a kernel which resets it on load gets it back.
 */
@Singleton
public class VideoImplementationTimer implements HasLifecycle, Lifecycle {
    private static final long INTERVAL = 250;

    private final VideoImplementation videoImplementation;
    private final Timer timer = new Timer("VideoImplementationTimer", true);
    private volatile long expectedMediaDuration = -1;

    @Inject
    public VideoImplementationTimer(VideoImplementation videoImplementation) {
        this.videoImplementation = videoImplementation;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                push();
            }
        }, INTERVAL, INTERVAL);
    }

    /**
     * A value of zero or less stops the pushes.
     */
    public void setExpectedMediaDuration(long expectedMediaDuration) {
        this.expectedMediaDuration = expectedMediaDuration;
        push();
    }

    private void push() {
        long duration = expectedMediaDuration;
        if (duration > 0) {
            videoImplementation.asTimerUpdater().update(duration);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void destroy() {
        timer.cancel();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
