package com.calbeto.adk.player.thread.impl.core;

import com.calbeto.adk.player.thread.api.HasPlayerThread;
import com.calbeto.adk.player.thread.api.PlayerThread;

/**
 * Holds the one player thread of a player.
 */
public class HasPlayerThreadDefaultImpl implements HasPlayerThread {
    /**
     * Created when this holder is built, and the same instance is returned on every call.
     */
    private final PlayerThread playerThread = new PlayerThreadDefaultImpl();

    @Override
    public PlayerThread getPlayerThread() {
        return playerThread;
    }
}
