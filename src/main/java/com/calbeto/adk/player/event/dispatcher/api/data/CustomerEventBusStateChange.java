/*
 * Immutable value sent through CustomerEventBusState: a state plus the playlist and clip it
 * concerns, all fixed at construction. Consumers switch on the state and read only the parts they
 * need. The dispatchers here react to PLAYING_CLIP, ENDING_CLIP, LOADING_RELEASE and
 * ENDING_RELEASE and ignore the rest.
 */
package com.calbeto.adk.player.event.dispatcher.api.data;

import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * One release or clip state, with the playlist and clip it concerns. The clip is null for
 * LOADING_RELEASE and may be null for ENDING_RELEASE.
 */
public class CustomerEventBusStateChange {

    /**
     * The main states (STARTING_CLIP, PLAYING_CLIP, ...) are the ones customer events are made
     * from; the PRE_ and POST_ states come just before and after them for ordering.
     */
    public enum State {
        /**
         * Both release states make the pause and playing trackers drop their clip and clear their
         * paused flag.
         */
        LOADING_RELEASE,
        ENDING_RELEASE,
        PRE_STARTING_CLIP,
        STARTING_CLIP,
        POST_STARTING_CLIP,
        PRE_PLAYING_CLIP,
        PLAYING_CLIP,
        POST_PLAYING_CLIP,
        POST2_PLAYING_CLIP,
        ENDING_CLIP
    }

    private final State state;
    private final Playlist playlist;
    private final Clip clip;

    public CustomerEventBusStateChange(State state, Playlist playlist, Clip clip) {
        this.state = state;
        this.playlist = playlist;
        this.clip = clip;
    }

    public State getState() {
        return state;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public Clip getClip() {
        return clip;
    }
}
