/*
 * Narrow playback port: hand over a playlist to play, or halt whatever is playing.
 */
package com.calbeto.playback.api;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * What the release state uses to start and stop content.
 */
public interface ControlPlayback {
    void load(Playlist playlist);

    void stopPlayback();
}
