/*
 * Mutable input holder with no checks: a new instance has a null playlist and paused false, so a
 * PRE_PLAYBACK input must set the playlist first.
 */
package com.calbeto.pdk.state.api;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * Input data of the player state: the playlist to play and the pause flag.
 */
public class PlayerStateData {
    private Playlist playlist;
    private boolean paused;

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
