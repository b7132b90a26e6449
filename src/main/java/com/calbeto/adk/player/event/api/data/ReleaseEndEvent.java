/*
 * Immutable carrier for a release end, holding the playlist and clip given to the constructor and
 * returning them unchanged.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.event.PLEvent;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * Customer event: the release has ended. The clip is the last one that started, or null when the
 * release played to its end.
 */
public class ReleaseEndEvent extends PLEvent<EventDispatcher.EventListener<ReleaseEndEvent>> {
    private final Playlist playlist;
    private final Clip clip;

    public ReleaseEndEvent(Playlist playlist, Clip clip) {
        this.playlist = playlist;
        this.clip = clip;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * May return null, so listeners must check before using the clip.
     */
    public Clip getClip() {
        return clip;
    }
}
