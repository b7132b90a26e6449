package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.adk.lifecycle.HasLifecycle;

/**
 * Sends the customer the pause and unpause events.
 */
public interface PauseDispatcher extends HasLifecycle {
}
