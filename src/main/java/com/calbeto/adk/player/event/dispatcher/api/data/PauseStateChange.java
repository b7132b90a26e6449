/*
 * Immutable value that PauseHandlerDefaultImpl publishes: whether the customer paused or unpaused,
 * plus the playlist, clip and time info at that moment. PauseDispatcherDefaultImpl copies the
 * fields into customer events; MediaPlayingDispatcherDefaultImpl reads only the state to suspend
 * its ticks.
 */
package com.calbeto.adk.player.event.dispatcher.api.data;

import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.api.shared.data.TimeInfo;

/**
 * A customer pause or unpause of the playing clip, with where playback was at that moment.
 */
public class PauseStateChange {

    /**
     * Any state other than PAUSE counts as not paused for the playing dispatcher.
     */
    public enum State {
        PAUSE,
        UNPAUSE
    }

    private final State state;
    private final Playlist playlist;
    private final Clip clip;
    private final TimeInfo timeInfo;

    public PauseStateChange(State state, Playlist playlist, Clip clip, TimeInfo timeInfo) {
        this.state = state;
        this.playlist = playlist;
        this.clip = clip;
        this.timeInfo = timeInfo;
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

    public TimeInfo getTimeInfo() {
        return timeInfo;
    }
}
