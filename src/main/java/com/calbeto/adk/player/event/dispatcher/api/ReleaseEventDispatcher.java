package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.adk.lifecycle.HasLifecycle;

/**
 * Sends the customer the release start and release end events.
 */
public interface ReleaseEventDispatcher extends HasLifecycle {
}
