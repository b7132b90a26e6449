/*
 * Immutable carrier for a clip end: the constructor stores the playlist and clip once, and the
 * getters return them unchanged. MediaEndEventDispatcherDefaultImpl builds it from an ENDING_CLIP
 * state change.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.event.PLEvent;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * Customer event: a clip (content chapter or ad) has ended.
 */
public class MediaEndEvent extends PLEvent<EventDispatcher.EventListener<MediaEndEvent>> {
    private final Playlist playlist;
    private final Clip clip;

    public MediaEndEvent(Playlist playlist, Clip clip) {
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
