/*
 * Immutable event value fired by the player state; every field is final and set once.
 */
package com.calbeto.pdk.state.api;

import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * A content playback event; the clip index points into the playlist's clips.
 */
public class PlayerStateStatus {

    public enum State {
        CONTENT_PLAYBACK_START,
        CONTENT_PLAYBACK_COMPLETE,
        RELEASE_PLAYBACK_COMPLETE
    }

    private final State state;
    private final Playlist playlist;
    /**
     * -1 when the event belongs to no single clip, as with RELEASE_PLAYBACK_COMPLETE, so a reader
     * must check it before indexing getClips().
     */
    private final int clipIndex;

    public PlayerStateStatus(State state, Playlist playlist, int clipIndex) {
        this.state = state;
        this.playlist = playlist;
        this.clipIndex = clipIndex;
    }

    public State getState() {
        return state;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public int getClipIndex() {
        return clipIndex;
    }
}
