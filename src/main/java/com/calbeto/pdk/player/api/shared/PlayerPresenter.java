/*
 * setReleaseUrl leads to playback of a release, while loadReleaseUrl only readies it without
 * playing.
 */
package com.calbeto.pdk.player.api.shared;

import java.net.URL;

/**
 * Entry from the Player to the release state: play (set) or warm (load) a release URL.
 */
public interface PlayerPresenter {
    void setReleaseUrl(URL releaseUrl);

    void loadReleaseUrl(URL releaseUrl);
}
