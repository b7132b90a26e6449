package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.adk.lifecycle.HasLifecycle;

/**
 * Sends the customer a media end event when a clip ends.
 */
public interface MediaEndEventDispatcher extends HasLifecycle {
}
