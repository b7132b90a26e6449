/*
 * Listens to the customer event bus state and fires customer events on the injected bus: a
 * LOADING_RELEASE fires a release start and sets a flag, and an ENDING_RELEASE fires a release end
 * only while that flag is set, then clears it. The constructor subscribes straight away. The
 * handler and destroy lock the same instance. destroy removes the subscription, after which no
 * more events are fired.
 */
package com.calbeto.adk.player.event.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.data.ReleaseEndEvent;
import com.calbeto.adk.player.event.api.data.ReleaseStartEvent;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.ReleaseEventDispatcher;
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
 * Turns LOADING_RELEASE into a customer release start and ENDING_RELEASE into a release end. A
 * release gets one end only: the state source can report ENDING_RELEASE again for a release that
 * has already ended (on the next load or set).
 */
public class ReleaseEventDispatcherDefaultImpl implements ReleaseEventDispatcher, Lifecycle {
    /**
     * Kept so destroy can remove the subscription made in the constructor.
     */
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();
    /**
     * Example: LOADING_RELEASE sets this and fires a start, ENDING_RELEASE clears it and fires an
     * end, and a repeated ENDING_RELEASE finds it false and fires nothing. Two loads in a row fire
     * two starts but only one end.
     */
    private boolean releaseStarted = false;

    @Inject
    public ReleaseEventDispatcherDefaultImpl(CustomerEventBusState customerEventBusState,
                                             @Named("CanFireCustomerEvents") final CanFireEvents canFireCustomerEvents) {
        handlerRegistrations.add(customerEventBusState.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<CustomerEventBusStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<CustomerEventBusStateChange> event) {
                CustomerEventBusStateChange stateChange = event.getValue();
                // Locks the outer instance, not the anonymous handler, so state changes and
                // destroy never interleave.
                synchronized (ReleaseEventDispatcherDefaultImpl.this) {
                    switch (stateChange.getState()) {
                        case LOADING_RELEASE:
                            releaseStarted = true;
                            canFireCustomerEvents.fireEvent(new ReleaseStartEvent(stateChange.getPlaylist()));
                            break;

                        case ENDING_RELEASE:
                            if (releaseStarted) {
                                releaseStarted = false;
                                canFireCustomerEvents.fireEvent(new ReleaseEndEvent(stateChange.getPlaylist(), stateChange.getClip()));
                            }
                            // Any other state falls through the switch and changes nothing.
                            break;
                    }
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
        while (!handlerRegistrations.isEmpty()) {
            // Removes from the front until the list is empty, so each registration is removed
            // exactly once and a second destroy does nothing.
            handlerRegistrations.remove(0).removeHandler();
        }
    }
}
