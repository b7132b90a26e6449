/*
 * Immutable value that ad plug-ins fire on their event channel to report a pod starting or ending.
 * The constructor stores its three arguments without checks, so any of them may be null.
 */
package com.calbeto.pdk.ads.api;

import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * Start or end of an ad pod: the ad clip, the playlist of the pod's ads and the state.
 */
public class AdPlaybackState {

    /**
     * Only two values exist, so there is no state that marks a single ad within a pod.
     */
    public enum State {
        ON_AD_POD_START,
        ON_AD_POD_END
    }

    private final Clip clip;
    private final Playlist playlist;
    private final State state;

    public AdPlaybackState(Clip clip, Playlist playlist, State state) {
        this.clip = clip;
        this.playlist = playlist;
        this.state = state;
    }

    public Clip getClip() {
        return clip;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public State getState() {
        return state;
    }
}
