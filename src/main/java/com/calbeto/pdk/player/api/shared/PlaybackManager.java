/*
 * Adds playlist playback to ControlPlayback. The pause method is given the wanted paused state as
 * a flag instead of having separate pause and resume methods.
 */
package com.calbeto.pdk.player.api.shared;

import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.playback.api.ControlPlayback;

/**
 * Plays, pauses and stops content; as ControlPlayback its load is play.
 */
public interface PlaybackManager extends ControlPlayback {
    void play(Playlist playlist);

    void pause(boolean paused);
}
