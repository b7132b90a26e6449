/*
 * Publishes PauseStateChange values to registered listeners; PauseDispatcherDefaultImpl and
 * MediaPlayingDispatcherDefaultImpl subscribe to turn them into customer events and to stop ticks.
 */
package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.adk.player.event.dispatcher.api.data.PauseStateChange;
import com.calbeto.event.HasValueChangeHandlers;

/**
 * Source of the customer's pauses and unpauses of the playing clip.
 */
public interface PauseHandler extends HasLifecycle {
    HasValueChangeHandlers<PauseStateChange> getStateChangeHandlers();
}
