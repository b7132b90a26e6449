/*
 * Immutable carrier for a release start; it keeps only the playlist, set once by the constructor,
 * and carries no clip or time info.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.event.PLEvent;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * Customer event: a release has been loaded and starts playing.
 */
public class ReleaseStartEvent extends PLEvent<EventDispatcher.EventListener<ReleaseStartEvent>> {
    private final Playlist playlist;

    public ReleaseStartEvent(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }
}
