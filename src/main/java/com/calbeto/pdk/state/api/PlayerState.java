/*
 * Callers feed actions with a data holder; PRE_PLAYBACK reads its playlist and PAUSE its pause
 * flag, and status events come out through the handler.
 */
package com.calbeto.pdk.state.api;

import com.calbeto.event.HasValueChangeHandlers;

/**
 * The content playback state machine: plays a playlist's chapters and ads, pauses and stands by.
 */
public interface PlayerState {

    enum Action {
        PRE_PLAYBACK,
        PAUSE,
        PRE_STANDBY
    }

    void input(Action action, PlayerStateData playerStateData);

    HasValueChangeHandlers<PlayerStateStatus> getPlayerStateStatusHandler();
}
