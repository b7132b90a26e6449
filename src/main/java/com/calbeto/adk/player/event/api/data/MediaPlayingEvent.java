/*
 * Immutable carrier for one playback tick, with playlist, clip and time info fixed in the
 * constructor. MediaPlayingDispatcherDefaultImpl creates a fresh one on every timer tick, so each
 * instance is a snapshot of a single moment.
 */
package com.calbeto.adk.player.event.api.data;

import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.event.PLEvent;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.api.shared.data.TimeInfo;

/**
 * Customer event, repeated while a clip plays: where playback is in the clip.
 */
public class MediaPlayingEvent extends PLEvent<EventDispatcher.EventListener<MediaPlayingEvent>> {
    private final Playlist playlist;
    private final Clip clip;
    /**
     * Built from the player state metrics' current position at the tick that made this event.
     */
    private final TimeInfo timeInfo;

    public MediaPlayingEvent(Playlist playlist, Clip clip, TimeInfo timeInfo) {
        this.playlist = playlist;
        this.clip = clip;
        this.timeInfo = timeInfo;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public Clip getClip() {
        return clip;
    }

    public TimeInfo getTimeInfo() {
        return timeInfo;
    }
}
