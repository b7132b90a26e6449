/*
 * Turns playback requests into inputs on the injected PlayerState. Each request builds a fresh
 * PlayerStateData holding only what that request needs and sends it with one action. Nothing here
 * waits for or checks how the state responds.
 */
package com.calbeto.pdk.player.impl.shared;

import com.calbeto.pdk.player.api.shared.PlaybackManager;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.state.api.PlaybackPlayer;
import com.calbeto.pdk.state.api.PlayerState;
import com.calbeto.pdk.state.api.PlayerStateData;
import com.calbeto.util.log.debug.Debug;

import javax.inject.Inject;

/**
 * Default PlaybackManager: forwards play, pause and stop requests to the player state.
 */
public class PlaybackManagerDefaultImpl implements PlaybackManager {

    private PlayerState playerState;
    private PlaybackPlayer playbackPlayer;

    @Inject
    PlaybackManagerDefaultImpl(PlayerState playerState, PlaybackPlayer playbackPlayer) {
        this.playerState = playerState;
        this.playbackPlayer = playbackPlayer;
    }

    @Override
    public void play(Playlist playlist){
        Debug.get().info("PlaybackManagerDefaultImpl play method executing");
        PlayerStateData data = new PlayerStateData();
        data.setPlaylist(playlist);
        playerState.input(PlayerState.Action.PRE_PLAYBACK, data);
    }

    @Override
    public void load(Playlist playlist) {
        // Loading takes exactly the play path, so a loaded playlist is sent with PRE_PLAYBACK
        // rather than with any separate load action.
        play(playlist);
    }

    @Override
    public void pause(boolean paused){
        Debug.get().info("PlaybackManagerDefaultImpl pause method executing with value " + paused);
        PlayerStateData data = new PlayerStateData();
        // The same PAUSE action carries both true and false, stored as the paused flag just as
        // given.
        data.setPaused(paused);
        playerState.input(PlayerState.Action.PAUSE, data);
    }

    @Override
    public void stopPlayback(){
        Debug.get().info("PlaybackManagerDefaultImpl stop method executing");
        // Stopping sends an empty data object, so the PRE_STANDBY action alone carries the
        // request.
        playerState.input(PlayerState.Action.PRE_STANDBY, new PlayerStateData());
    }

}
