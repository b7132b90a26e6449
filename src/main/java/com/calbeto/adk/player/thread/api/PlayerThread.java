/*
 * Work is submitted through the executor view, and destroying the lifecycle shuts it down.
 */
package com.calbeto.adk.player.thread.api;

import com.calbeto.adk.lifecycle.HasLifecycle;

import java.util.concurrent.ExecutorService;

/**
 * The single thread that serialises a player's work; destroying it shuts it down.
 */
public interface PlayerThread extends HasLifecycle {
    ExecutorService asExecutorService();
}
