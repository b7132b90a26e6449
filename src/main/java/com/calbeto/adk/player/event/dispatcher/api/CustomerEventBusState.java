/*
 * Lets listeners register for CustomerEventBusStateChange values; the dispatchers and
 * PauseHandlerDefaultImpl each subscribe and keep the registration to remove in destroy.
 */
package com.calbeto.adk.player.event.dispatcher.api;

import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.event.HasValueChangeHandlers;

/**
 * Source of the release and clip states that the customer events are made from.
 */
public interface CustomerEventBusState extends HasLifecycle {
    HasValueChangeHandlers<CustomerEventBusStateChange> getStateChangeHandlers();
}
