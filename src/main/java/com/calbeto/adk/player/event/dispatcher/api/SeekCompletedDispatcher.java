package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.adk.lifecycle.HasLifecycle;

/**
 * Sends the customer the seek start, seek complete and seek events.
 */
public interface SeekCompletedDispatcher extends HasLifecycle {
}
