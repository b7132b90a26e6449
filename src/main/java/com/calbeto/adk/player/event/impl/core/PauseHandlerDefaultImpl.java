/*
 * Turns the customer's raw pause and start requests into PAUSE and UNPAUSE state changes for its
 * own listeners. One listener on the customer event bus state tracks the most recently playing
 * clip and playlist and resets everything at release boundaries. Another, on the media player
 * control proxy, filters requests through the paused flag so that each PAUSE is matched by at most
 * one UNPAUSE. Both handlers are synchronized on this object and fire while holding the lock, and
 * the time info for each change is computed at that moment from the current position.
 */
package com.calbeto.adk.player.event.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.PauseHandler;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.adk.player.event.dispatcher.api.data.PauseStateChange;
import com.calbeto.adk.videokernel.impl.android.ntv.util.TimeInfoUtil;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.playback.api.metrics.HasPlaybackMetrics;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.state.api.CustomerMediaControllerRequest;
import com.calbeto.pdk.state.api.MediaPlayerControlProxy;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Follows the customer's pause and start requests. A pause while a clip plays fires PAUSE, and
 * the next start fires UNPAUSE. A start that only begins playback, and a pause before any clip
 * has played, fire nothing. Internal pauses (for example while an ad draws its own view) do not
 * come through here.
 */
public class PauseHandlerDefaultImpl implements PauseHandler, Lifecycle {
    /**
     * Listeners registered here receive the PAUSE and UNPAUSE changes; it is exposed through
     * getStateChangeHandlers and is not cleared by destroy.
     */
    private final HasValueChangeHandlers<PauseStateChange> stateChangeHandlers = new HasValueChangeHandlersTrait<PauseStateChange>();
    /**
     * Only this object's own subscriptions to the bus state and the control proxy; destroy removes
     * them.
     */
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();

    private final HasPlaybackMetrics playerStatePlaybackMetrics;
    private final HasPlaybackMetrics videoKernelPlaybackMetrics;

    /**
     * The clip that most recently started playing; null until the first one and after a release
     * ends.
     */
    private Clip currentClip;
    private Playlist currentPlaylist;
    /**
     * True between a fired PAUSE and the next START; cleared at release boundaries without firing
     * UNPAUSE.
     */
    private boolean paused = false;

    @Inject
    public PauseHandlerDefaultImpl(MediaPlayerControlProxy mediaPlayerControlProxy,
                                   CustomerEventBusState customerEventBusState,
                                   @Named("playerStatePlaybackMetrics") HasPlaybackMetrics playerStatePlaybackMetrics,
                                   @Named("videoKernelPlaybackMetrics") HasPlaybackMetrics videoKernelPlaybackMetrics) {
        this.playerStatePlaybackMetrics = playerStatePlaybackMetrics;
        this.videoKernelPlaybackMetrics = videoKernelPlaybackMetrics;

        handlerRegistrations.add(customerEventBusState.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<CustomerEventBusStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<CustomerEventBusStateChange> event) {
                customerEventBusStateChangeHandler(event.getValue());
            }
        }));

        handlerRegistrations.add(mediaPlayerControlProxy.getCustomerMediaControllerRequestHandler().addValueChangeHandler(new ValueChangeHandler<CustomerMediaControllerRequest>() {
            @Override
            public void onValueChange(ValueChangeEvent<CustomerMediaControllerRequest> event) {
                customerMediaControllerProxyHandler(event.getValue());
            }
        }));
    }

    private synchronized void customerEventBusStateChangeHandler(CustomerEventBusStateChange customerEventBusStateChange) {
        // Only PLAYING_CLIP updates the clip; ENDING_CLIP does not clear it, so a pause between
        // two clips is reported against the clip that just played.
        switch (customerEventBusStateChange.getState()) {
            case PLAYING_CLIP:
                currentClip = customerEventBusStateChange.getClip();
                currentPlaylist = customerEventBusStateChange.getPlaylist();
                break;
            case LOADING_RELEASE:
            // Dropping the paused flag here means a pause left over from the last release produces
            // no UNPAUSE.
            case ENDING_RELEASE:
                currentClip = null;
                currentPlaylist = null;
                paused = false;
                break;
        }
    }

    private synchronized void customerMediaControllerProxyHandler(CustomerMediaControllerRequest request) {
        // Example: START with nothing paused does nothing; PAUSE during a clip fires PAUSE; a
        // second PAUSE is ignored; the next START fires UNPAUSE. A PAUSE before any PLAYING_CLIP
        // finds no clip and is dropped.
        if (request.getType() == CustomerMediaControllerRequest.Type.PAUSE && !paused && currentClip != null) {
            paused = true;
            Debug.get().log(getClass().getSimpleName() + ", pause, clip index: " + currentClip.getClipIndex());
            fire(PauseStateChange.State.PAUSE);
        }

        // A request has one type, so at most one of the two branches runs per request.
        if (request.getType() == CustomerMediaControllerRequest.Type.START && paused) {
            paused = false;
            Debug.get().log(getClass().getSimpleName() + ", unpause, clip index: " + currentClip.getClipIndex());
            fire(PauseStateChange.State.UNPAUSE);
        }
    }

    /**
     * Called only from the synchronized request handler, so the clip and playlist it reads are the
     * ones checked there; the position comes from the player state metrics.
     */
    private void fire(PauseStateChange.State state) {
        TimeInfoUtil timeInfoUtil = new TimeInfoUtil(playerStatePlaybackMetrics,
                videoKernelPlaybackMetrics,
                currentClip,
                currentPlaylist,
                playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition());
        stateChangeHandlers.fireEvent(new ValueChangeEvent<PauseStateChange>(new PauseStateChange(state, currentPlaylist, currentClip, timeInfoUtil.getTimeInfo())));
    }

    @Override
    public HasValueChangeHandlers<PauseStateChange> getStateChangeHandlers() {
        return stateChangeHandlers;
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
        // After this, requests and state changes no longer reach this object, so no further PAUSE
        // or UNPAUSE is fired.
        while (!handlerRegistrations.isEmpty()) {
            handlerRegistrations.remove(0).removeHandler();
        }
    }
}
