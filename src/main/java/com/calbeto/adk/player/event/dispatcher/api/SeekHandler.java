/*
 * Publishes SeekStateChange values; listeners subscribe through the returned handler set and
 * receive each state with its seek info.
 */
package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.adk.player.event.dispatcher.api.data.SeekStateChange;
import com.calbeto.event.HasValueChangeHandlers;

/**
 * Source of the states of a customer seek, from the request to its arrival.
 */
public interface SeekHandler extends HasLifecycle {
    HasValueChangeHandlers<SeekStateChange> getStateChangeHandlers();
}
