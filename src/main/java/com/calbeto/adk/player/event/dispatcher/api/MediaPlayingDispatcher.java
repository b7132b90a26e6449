package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.adk.lifecycle.HasLifecycle;

/**
 * Sends the customer media playing events while a clip plays.
 */
public interface MediaPlayingDispatcher extends HasLifecycle {
}
