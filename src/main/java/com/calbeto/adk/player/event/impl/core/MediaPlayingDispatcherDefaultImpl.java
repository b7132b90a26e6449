/*
 * Sends a customer MediaPlayingEvent on each timer tick while a clip plays, built from state
 * gathered by three listeners registered in the constructor. The bus state listener records the
 * playing clip and playlist on PLAYING_CLIP and clears them on ENDING_CLIP and at release
 * boundaries; the pause listener keeps a paused flag; the timer listener fires only when a clip is
 * set and not paused. All three handlers and destroy are synchronized on this object, so a tick
 * never sees the clip and playlist from two different state changes.
 */
package com.calbeto.adk.player.event.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.api.data.MediaPlayingEvent;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.MediaPlayingDispatcher;
import com.calbeto.adk.player.event.dispatcher.api.PauseHandler;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.adk.player.event.dispatcher.api.data.PauseStateChange;
import com.calbeto.adk.videokernel.impl.android.ntv.util.TimeInfoUtil;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.eventbus.api.CanFireEvents;
import com.calbeto.pdk.playback.api.metrics.HasPlaybackMetrics;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.api.MediaPlayingTimerStatus;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Sends a customer media playing event on each tick of the media playing timer while a clip
 * plays: from PLAYING_CLIP until ENDING_CLIP, and not while the customer has paused.
 */
public class MediaPlayingDispatcherDefaultImpl implements MediaPlayingDispatcher, Lifecycle {
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();

    /**
     * The player state metrics supply the position for each tick; both metrics sources are handed
     * to TimeInfoUtil.
     */
    private final HasPlaybackMetrics playerStatePlaybackMetrics;
    private final HasPlaybackMetrics videoKernelPlaybackMetrics;
    private final CanFireEvents canFireCustomerEvents;

    /**
     * The playing clip, or null when none plays.
     */
    private Clip currentClip;
    private Playlist currentPlaylist;
    /**
     * Set only by the pause handler's states and cleared at release boundaries; ENDING_CLIP leaves
     * it as is, so a pause still in force carries into the next clip.
     */
    private boolean paused = false;

    @Inject
    public MediaPlayingDispatcherDefaultImpl(MediaPlayingTimer mediaPlayingTimer,
                                             CustomerEventBusState customerEventBusState,
                                             PauseHandler pauseHandler,
                                             @Named("playerStatePlaybackMetrics") HasPlaybackMetrics playerStatePlaybackMetrics,
                                             @Named("videoKernelPlaybackMetrics") HasPlaybackMetrics videoKernelPlaybackMetrics,
                                             @Named("CanFireCustomerEvents") CanFireEvents canFireCustomerEvents) {
        this.playerStatePlaybackMetrics = playerStatePlaybackMetrics;
        this.videoKernelPlaybackMetrics = videoKernelPlaybackMetrics;
        this.canFireCustomerEvents = canFireCustomerEvents;

        handlerRegistrations.add(customerEventBusState.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<CustomerEventBusStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<CustomerEventBusStateChange> event) {
                customerEventBusStateChangeHandler(event.getValue());
            }
        }));

        handlerRegistrations.add(pauseHandler.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<PauseStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<PauseStateChange> event) {
                pauseStateChangeHandler(event.getValue());
            }
        }));

        // Any status change of the timer counts as a tick; its value is not read.
        handlerRegistrations.add(mediaPlayingTimer.getStatusChangeHandler().addValueChangeHandler(new ValueChangeHandler<MediaPlayingTimerStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<MediaPlayingTimerStatus> event) {
                mediaPlayingTimerHandler();
            }
        }));
    }

    private synchronized void customerEventBusStateChangeHandler(CustomerEventBusStateChange customerEventBusStateChange) {
        // States not listed, such as STARTING_CLIP or the PRE_ and POST_ states, leave the tracked
        // clip unchanged.
        switch (customerEventBusStateChange.getState()) {
            case PLAYING_CLIP:
                currentClip = customerEventBusStateChange.getClip();
                currentPlaylist = customerEventBusStateChange.getPlaylist();
                break;
            // Clearing the clip stops ticks between clips until the next PLAYING_CLIP.
            case ENDING_CLIP:
                currentClip = null;
                currentPlaylist = null;
                break;
            case LOADING_RELEASE:
            // A new or ended release also forgets any pause, so ticks for the next release are not
            // held back by an old pause.
            case ENDING_RELEASE:
                currentClip = null;
                currentPlaylist = null;
                paused = false;
                break;
        }
    }

    private synchronized void pauseStateChangeHandler(PauseStateChange pauseStateChange) {
        // UNPAUSE or any other state clears the flag; repeated PAUSE values simply keep it set.
        paused = pauseStateChange.getState() == PauseStateChange.State.PAUSE;
    }

    private synchronized void mediaPlayingTimerHandler() {
        // Example: after PLAYING_CLIP then PAUSE, ticks return here; after UNPAUSE the next tick
        // fires again.
        if (currentClip == null || paused) {
            return;
        }
        // The time info is rebuilt on every tick from the current position read at that moment, so
        // each event reports a fresh position.
        TimeInfoUtil timeInfoUtil = new TimeInfoUtil(playerStatePlaybackMetrics,
                videoKernelPlaybackMetrics,
                currentClip,
                currentPlaylist,
                playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition());
        // Fired while holding this object's lock, so handlers of this dispatcher called on another
        // thread wait until the event has been fired.
        canFireCustomerEvents.fireEvent(new MediaPlayingEvent(currentPlaylist, currentClip, timeInfoUtil.getTimeInfo()));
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
        // The tracked clip is not cleared here, but once the timer handler is removed no further
        // tick reaches this object.
        while (!handlerRegistrations.isEmpty()) {
            handlerRegistrations.remove(0).removeHandler();
        }
    }
}
