/*
 * Pairs a PlayerException with the Player that raised it, so one listener serving several players
 * can tell which one failed. Both are fixed at construction and are stored unchecked, null
 * included.
 */
package com.calbeto.adk;

import com.calbeto.pdk.error.api.PlayerException;

/**
 * An error handed to a {@link Player.ErrorListener}: the exception and the player it came from.
 */
public class PlayerError {
    private final PlayerException exception;
    private final Player player;

    public PlayerError(PlayerException exception, Player player) {
        this.exception = exception;
        this.player = player;
    }

    public PlayerException getException() {
        return exception;
    }

    public Player getPlayer() {
        return player;
    }
}
