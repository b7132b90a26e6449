/*
 * Carries a possibly null kernel into PlayerPresenterModule. There the singleton
 * provideVideoImplementation reads it once and builds ExoVideoImplementation on the player view
 * when it holds none.
 */
package com.calbeto.adk.player.di;

import com.calbeto.adk.videokernel.api.VideoImplementation;

/**
 * Holds the customer's video kernel, which may be null; Guice binds no null, so the module reads it
 * from here and picks the default kernel when there is none.
 */
public class VideoImplementationContainer {
    private final VideoImplementation videoImplementation;

    public VideoImplementationContainer(VideoImplementation videoImplementation) {
        this.videoImplementation = videoImplementation;
    }

    public VideoImplementation getVideoImplementation() {
        return videoImplementation;
    }
}
