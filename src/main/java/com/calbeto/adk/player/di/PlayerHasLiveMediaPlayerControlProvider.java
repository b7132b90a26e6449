/*
 * Returns what was injected under the name videoKernelLiveMediaPlayerControl.
 * PlayerPresenterModule links that name to the singleton VideoImplementation, so get() yields the
 * kernel itself and not the customer's proxy. It returns the same object on every call.
 */
package com.calbeto.adk.player.di;

import com.calbeto.pdk.player.control.api.HasLiveMediaPlayerControl;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Gives the player the video kernel's live control.
 */
public class PlayerHasLiveMediaPlayerControlProvider implements Provider<HasLiveMediaPlayerControl> {
    private final HasLiveMediaPlayerControl videoKernelLiveMediaPlayerControl;

    @Inject
    public PlayerHasLiveMediaPlayerControlProvider(@Named("videoKernelLiveMediaPlayerControl") HasLiveMediaPlayerControl videoKernelLiveMediaPlayerControl) {
        this.videoKernelLiveMediaPlayerControl = videoKernelLiveMediaPlayerControl;
    }

    @Override
    public HasLiveMediaPlayerControl get() {
        return videoKernelLiveMediaPlayerControl;
    }
}
