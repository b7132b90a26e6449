package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.adk.lifecycle.HasLifecycle;

/**
 * Sends the customer a media start event when a clip starts playing.
 */
public interface MediaStartEventDispatcher extends HasLifecycle {
}
