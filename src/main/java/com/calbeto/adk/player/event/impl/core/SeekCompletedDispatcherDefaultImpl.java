/*
 * Turns seek state changes from the seek handler into customer events. The constructor subscribes
 * once to the handler's state changes. START_SEEK fires a MediaSeekStartEvent. FINISH_SEEK fires a
 * MediaSeekCompleteEvent and then a MediaSeekEvent, both built from the same seek info. Every
 * other state is ignored. The subscription is kept so that destroy can remove it.
 */
package com.calbeto.adk.player.event.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.data.MediaSeekCompleteEvent;
import com.calbeto.adk.player.event.api.data.MediaSeekEvent;
import com.calbeto.adk.player.event.api.data.MediaSeekStartEvent;
import com.calbeto.adk.player.event.dispatcher.api.SeekCompletedDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.SeekHandler;
import com.calbeto.adk.player.event.dispatcher.api.data.SeekStateChange;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.eventbus.api.CanFireEvents;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class SeekCompletedDispatcherDefaultImpl implements SeekCompletedDispatcher, Lifecycle {
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();

    @Inject
    public SeekCompletedDispatcherDefaultImpl (SeekHandler seekHandler,
                                               @Named("CanFireCustomerEvents") final CanFireEvents canFireCustomerEvents) {
        // The registration is stored so destroy can detach this listener, which holds on to
        // canFireCustomerEvents for as long as it stays attached.
        handlerRegistrations.add(seekHandler.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<SeekStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<SeekStateChange> event) {
                switch (event.getValue().getState()) {
                    case START_SEEK:

                        canFireCustomerEvents.fireEvent(new MediaSeekStartEvent(event.getValue().getSeekInfo()));
                        break;

                    // Both finish events share one SeekInfo instance, and the complete event goes
                    // out first, so listeners that get both see the completion before the generic
                    // seek event.
                    case FINISH_SEEK:

                        canFireCustomerEvents.fireEvent(new MediaSeekCompleteEvent(event.getValue().getSeekInfo()));
                        canFireCustomerEvents.fireEvent(new MediaSeekEvent(event.getValue().getSeekInfo()));
                        break;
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

    /**
     * Removes each registration added in the constructor, so later seek state changes no longer
     * reach the listener.
     */
    public void destroy() {
        for (HandlerRegistration handlerRegistration : handlerRegistrations) {
            handlerRegistration.removeHandler();
        }
    }
}
