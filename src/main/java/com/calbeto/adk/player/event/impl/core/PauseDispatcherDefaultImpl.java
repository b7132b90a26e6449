/*
 * Listens to the pause handler and relays each PauseStateChange to the named customer event sink
 * as a MediaPauseEvent or MediaUnpauseEvent, copying playlist, clip and time info unchanged. It
 * keeps no state of its own. Deciding when a pause or unpause counts, and computing the time info,
 * happen in the pause handler, so this class fires exactly once per state it receives.
 */
package com.calbeto.adk.player.event.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.data.MediaPauseEvent;
import com.calbeto.adk.player.event.api.data.MediaUnpauseEvent;
import com.calbeto.adk.player.event.dispatcher.api.PauseDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.PauseHandler;
import com.calbeto.adk.player.event.dispatcher.api.data.PauseStateChange;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.eventbus.api.CanFireEvents;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Turns the pause handler's PAUSE into a customer media pause and UNPAUSE into a media unpause.
 */
public class PauseDispatcherDefaultImpl implements PauseDispatcher, Lifecycle {
    /**
     * Holds the single subscription made in the constructor so destroy can remove it.
     */
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();

    @Inject
    public PauseDispatcherDefaultImpl(PauseHandler pauseHandler,
                                      @Named("CanFireCustomerEvents") final CanFireEvents canFireCustomerEvents) {
        handlerRegistrations.add(pauseHandler.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<PauseStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<PauseStateChange> event) {
                PauseStateChange pauseStateChange = event.getValue();
                // No default branch: a state outside PAUSE and UNPAUSE fires nothing.
                switch (pauseStateChange.getState()) {
                    case PAUSE:
                        // The time info was computed when the handler saw the request, so
                        // listeners get the position at the moment of the pause.
                        canFireCustomerEvents.fireEvent(new MediaPauseEvent(pauseStateChange.getPlaylist(), pauseStateChange.getClip(), pauseStateChange.getTimeInfo()));
                        break;
                    case UNPAUSE:
                        canFireCustomerEvents.fireEvent(new MediaUnpauseEvent(pauseStateChange.getPlaylist(), pauseStateChange.getClip(), pauseStateChange.getTimeInfo()));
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

    @Override
    public synchronized void destroy() {
        // Removing the subscription stops all relaying; onPause and onResume keep it.
        while (!handlerRegistrations.isEmpty()) {
            handlerRegistrations.remove(0).removeHandler();
        }
    }
}
