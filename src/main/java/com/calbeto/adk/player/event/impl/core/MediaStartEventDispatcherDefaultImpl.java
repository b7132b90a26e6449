/*
 * Subscribes to the customer event bus state in its constructor and fires a MediaStartEvent on the
 * named customer event sink for every PLAYING_CLIP, copying the state change's playlist and clip.
 * STARTING_CLIP and its PRE_ and POST_ neighbours fire nothing, so the customer hears of a start
 * only once playback is moving. The subscription lives until destroy; pause and resume are no-ops.
 */
package com.calbeto.adk.player.event.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.data.MediaStartEvent;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.MediaStartEventDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.eventbus.api.CanFireEvents;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Turns PLAYING_CLIP, sent once a clip's playhead has moved, into a customer media start.
 */
public class MediaStartEventDispatcherDefaultImpl implements MediaStartEventDispatcher, Lifecycle {
    /**
     * Holds the constructor's subscription so destroy can remove it.
     */
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();

    @Inject
    public MediaStartEventDispatcherDefaultImpl(CustomerEventBusState customerEventBusState,
                                                @Named("CanFireCustomerEvents") final CanFireEvents canFireCustomerEvents) {
        handlerRegistrations.add(customerEventBusState.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<CustomerEventBusStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<CustomerEventBusStateChange> event) {
                // A clip that reaches PLAYING_CLIP twice produces two start events; nothing here
                // filters repeats.
                if (event.getValue().getState() == CustomerEventBusStateChange.State.PLAYING_CLIP) {
                    canFireCustomerEvents.fireEvent(new MediaStartEvent(event.getValue().getPlaylist(), event.getValue().getClip()));
                }
            }
        }));
    }

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public synchronized void destroy() {
        // Empties the list from the front; a repeated call finds nothing to remove.
        while (!handlerRegistrations.isEmpty()) {
            handlerRegistrations.remove(0).removeHandler();
        }
    }
}
