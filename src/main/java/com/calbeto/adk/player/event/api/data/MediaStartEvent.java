/*
 * Immutable carrier for a clip start, holding the playlist and clip given to the constructor.
 * MediaStartEventDispatcherDefaultImpl fires it on PLAYING_CLIP, once the playhead has moved,
 * rather than on STARTING_CLIP.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.event.PLEvent;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * Customer event: a clip (content chapter or ad) has started playing.
 */
public class MediaStartEvent extends PLEvent<EventDispatcher.EventListener<MediaStartEvent>> {
    private final Playlist playlist;
    private final Clip clip;

    public MediaStartEvent(Playlist playlist, Clip clip) {
        this.playlist = playlist;
        this.clip = clip;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public Clip getClip() {
        return clip;
    }
}
