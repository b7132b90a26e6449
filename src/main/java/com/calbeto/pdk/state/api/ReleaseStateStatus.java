/*
 * Immutable event value with both fields final and set once; the constructor takes the playlist
 * first and checks neither argument, so listeners must handle a null playlist.
 */
package com.calbeto.pdk.state.api;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * A release state change, with the playlist when one is playing.
 */
public class ReleaseStateStatus {

    public enum State {
        LOADING_RELEASE,
        SETTING_RELEASE,
        PLAYING,
        CLEARING_RELEASE
    }

    private final Playlist playlist;
    private final State state;

    public ReleaseStateStatus(Playlist playlist, State state) {
        this.playlist = playlist;
        this.state = state;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public State getState() {
        return state;
    }
}
