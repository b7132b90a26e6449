/*
 * Returns the injected MediaPlayerControlProxyAndroidImpl on every call. The module scopes that
 * class as a singleton and links MediaPlayerControlProxy, AdPlaybackControl and two named keys to
 * it, so this is the same object those keys give.
 */
package com.calbeto.adk.player.di;

import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;
import com.calbeto.pdk.state.impl.android.MediaPlayerControlProxyAndroidImpl;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Gives the player the customer's control: the one control proxy that follows content and ads.
 */
public class PlayerHasMediaPlayerControlProvider implements Provider<HasMediaPlayerControl> {
    private final MediaPlayerControlProxyAndroidImpl mediaPlayerControlProxy;

    @Inject
    public PlayerHasMediaPlayerControlProvider(MediaPlayerControlProxyAndroidImpl mediaPlayerControlProxy) {
        this.mediaPlayerControlProxy = mediaPlayerControlProxy;
    }

    @Override
    public HasMediaPlayerControl get() {
        return mediaPlayerControlProxy;
    }
}
