/*
 * Turns player, release and ad-pod notifications into one ordered stream of clip and release
 * lifecycle events for listeners registered through getStateChangeHandlers. The three upstream
 * sources and a 50 ms polling timer all feed one private state machine; because every entry point
 * is synchronized on the instance, only one of them moves the state at a time. Transitions into a
 * starting state queue starting events on the player thread. The timer then waits until the
 * reported position has moved past the clip start before queuing playing events. Ending-clip and
 * ending-release events fire at once on the calling thread.
 */
package com.calbeto.adk.player.event.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.adk.player.thread.api.HasPlayerThread;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.ads.api.AdPlaybackState;
import com.calbeto.pdk.ads.api.AdvertiserImplementationShared;
import com.calbeto.pdk.ads.api.HasAdvertiserImplementations;
import com.calbeto.pdk.playback.api.metrics.HasPlaybackMetrics;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.state.api.PlayerState;
import com.calbeto.pdk.state.api.PlayerStateStatus;
import com.calbeto.pdk.state.api.ReleaseState;
import com.calbeto.pdk.state.api.ReleaseStateStatus;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Named;

public class CustomerEventBusStateDefaultImpl implements CustomerEventBusState, Lifecycle {

    /**
     * Every upstream subscription made in the constructor is kept here so destroy can detach them
     * all.
     */
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();
    /**
     * Outgoing channel for every CustomerEventBusStateChange this class fires; callers reach it
     * through getStateChangeHandlers.
     */
    private final HasValueChangeHandlers<CustomerEventBusStateChange> stateChangeHandler = new HasValueChangeHandlersTrait<CustomerEventBusStateChange>();
    private final BaseClipToClipCopier baseClipToClipCopier = new BaseClipToClipCopier();
    /**
     * Supplies ad positions: pod starts take their baseline from it and the STARTING_AD tick
     * compares against it.
     */
    private final HasPlaybackMetrics playerStatePlaybackMetrics;
    /**
     * Supplies content positions and the isPlaying flag used for the STARTING_CONTENT tick and
     * content baselines.
     */
    private final HasPlaybackMetrics videoKernelPlaybackMetrics;
    private final HasPlayerThread hasPlayerThread;

    /**
     * Constructed with the no-argument Timer constructor, so its thread is not a daemon and keeps
     * running until destroy cancels it.
     */
    private final Timer timer = new Timer();
    private Clip lastAdClip;
    private Clip lastContentClip;
    /**
     * Most recently started clip, ad or content; it becomes the clip carried by the end-release
     * event when a new release loads.
     */
    private Clip latestClip;
    /**
     * RESTING is assigned only here, so after the first release notification the machine never
     * returns to it.
     */
    private State state = State.RESTING;
    private Playlist currentPlaylist;
    /**
     * Position seen at the previous tick, or at the moment a clip started; the timer treats a
     * differing sample as movement, and -1 means nothing has been sampled yet.
     */
    private long lastContentCurrentPosition = -1;
    private long lastAdCurrentPosition = -1;
    /**
     * Content start that arrived while an ad was playing, parked until the ad pod ends.
     */
    private Playlist preStartingContentPlaylist;
    private int preStartingContentClipIndex;
    private Playlist lastAdPlaylist;
    /**
     * Playlist of the release reported as PLAYING, used for ending events when another release
     * begins loading.
     */
    private Playlist fullPlaylist;
    /**
     * Set when a release starts playing and cleared when the next release loads, so that load path
     * fires at most one end-release per PLAYING notification.
     */
    private boolean hasPlayed = false;

    @Inject
    public CustomerEventBusStateDefaultImpl(
            final PlayerState playerState,
            final ReleaseState releaseState,
            final HasAdvertiserImplementations hasAdvertiserImplementations,
            @Named("playerStatePlaybackMetrics") final HasPlaybackMetrics playerStatePlaybackMetrics,
            @Named("videoKernelPlaybackMetrics") final HasPlaybackMetrics videoKernelPlaybackMetrics,
            final HasPlayerThread hasPlayerThread) {
        this.playerStatePlaybackMetrics = playerStatePlaybackMetrics;
        this.videoKernelPlaybackMetrics = videoKernelPlaybackMetrics;
        this.hasPlayerThread = hasPlayerThread;

        handlerRegistrations.add(playerState.getPlayerStateStatusHandler().addValueChangeHandler(new ValueChangeHandler<PlayerStateStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlayerStateStatus> valueChangeEvent) {
                playerStateHandler(valueChangeEvent.getValue());
            }
        }));

        handlerRegistrations.add(releaseState.getReleaseStateStatusHandler().addValueChangeHandler(new ValueChangeHandler<ReleaseStateStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<ReleaseStateStatus> valueChangeEvent) {
                releaseStateHandler(valueChangeEvent.getValue());
            }
        }));

        // Each advertiser implementation gets its own listener, but all of them funnel into the
        // same advertiserStateHandler and so share one state.
        for(AdvertiserImplementationShared advertiserImplementationShared : hasAdvertiserImplementations.getAdvertiserImplementations()) {
            handlerRegistrations.add(advertiserImplementationShared.addEventListener(new ValueChangeHandler<AdPlaybackState>() {
                @Override
                public void onValueChange(ValueChangeEvent<AdPlaybackState> adPlaybackStateValueChangeEvent) {
                    advertiserStateHandler(adPlaybackStateValueChangeEvent.getValue());
                }
            }));
        }

        // Starts polling immediately (delay 0) and then every 50 ms on the Timer's own thread;
        // because monitorPlaying is synchronized, a tick cannot interleave with a handler.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                monitorPlaying();
            }
        }, 0, 50);

    }

    /**
     * Only STARTING_AD and STARTING_CONTENT are acted on by the timer; the other values decide
     * which upstream notifications are honoured or ignored.
     */
    private enum State {
        RESTING,
        LOADING_RELEASE,
        STARTING_AD,
        PLAYING_AD,
        ENDING_AD,
        STARTING_CONTENT,
        PLAYING_CONTENT,
        ENDING_CONTENT,
        PRE_STARTING_CONTENT,
        ENDING_RELEASE
        }
    
    /**
     * Promotes a starting clip to playing once the position shows real progress. In every other
     * state a tick does nothing.
     */
    private synchronized void monitorPlaying() {
        switch (state) {
            case STARTING_AD:

                long currentPosition = playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition();

                Debug.get().log("CustomerEventBusStateDefaultImpl, monitorPlaying:  current position: " + currentPosition + ", clip start time: " + lastAdClip.getStartTime());
                // Example: clip start 0 and a pod-start baseline of 0; a tick reading 0 fails the
                // first test, and a later tick reading 120 passes both tests, fires the playing
                // events and moves to PLAYING_AD.
                if (currentPosition > lastAdClip.getStartTime() && lastAdCurrentPosition != currentPosition) {
                    handlePlayingClip(currentPlaylist, lastAdClip);
                    state = State.PLAYING_AD;
                }

                // The baseline is refreshed on every tick, so the movement test compares
                // consecutive samples about 50 ms apart rather than against the clip start.
                lastAdCurrentPosition = currentPosition;
                break;
            case STARTING_CONTENT:

                currentPosition = videoKernelPlaybackMetrics.getPlaybackMetrics().getCurrentPosition();

                Debug.get().log("CustomerEventBusStateDefaultImpl, monitorPlaying:  current position: " + currentPosition + ", clip start time: " + lastContentClip.getStartTime());
                //  content counts as playing once past the clip start and either moving or not reported as playing,
                //  or when it is playing a clip of unbounded release length
                if ((currentPosition > lastContentClip.getStartTime() && (lastContentCurrentPosition != currentPosition || !videoKernelPlaybackMetrics.getPlaybackMetrics().isPlaying())) ||  videoKernelPlaybackMetrics.getPlaybackMetrics().isPlaying() && lastContentClip.getBaseClip().getReleaseLength() == Integer.MAX_VALUE ) {
                    // Example: start time 30000 and the previous sample 30000; a reading of 30000
                    // waits, 30250 passes. A clip with release length Integer.MAX_VALUE passes as
                    // soon as isPlaying is true, even at position 0.
                    handlePlayingClip(currentPlaylist, lastContentClip);

                    String msg = String.format("CustomerEventBusStateDefaultImpl, monitorPlaying setting PLAYING_CONTENT:  current position: %s, clip start time: %s, lastContentCurrentPosition %s, " +
                        "isPlaying %s, clip index %s", currentPosition, lastContentClip.getStartTime(), lastContentCurrentPosition,
                        videoKernelPlaybackMetrics.getPlaybackMetrics().isPlaying(), lastContentClip.getClipIndex());
                    Debug.get().log(msg);

                    state = State.PLAYING_CONTENT;
                }

                // Stored after the check so the next tick's movement test uses this sample.
                lastContentCurrentPosition = currentPosition;
                break;
        }
    }
    
    /**
     * Handles ad-pod start and end. A pod start is honoured only in PLAYING_CONTENT, ENDING_AD,
     * LOADING_RELEASE and ENDING_CONTENT; every other state leaves the fields untouched.
     */
    private synchronized void advertiserStateHandler(final AdPlaybackState adPlaybackState) {
        Debug.get().log("CustomerEventBusStateDefaultImpl, state: " + state + ", advertiser state change: " + adPlaybackState.getState() + ", clip index: " + adPlaybackState.getClip().getClipIndex());
        
        switch (adPlaybackState.getState()) {
            case ON_AD_POD_START:
                switch (state) {
                    case PLAYING_CONTENT:
                        // The content clip is closed first; that ending event fires synchronously,
                        // before the ad's starting events are even queued, so listeners see it
                        // first.
                        handleEndingClip(adPlaybackState.getPlaylist(), lastContentClip);
                        lastAdClip = adPlaybackState.getClip();
                        latestClip = lastAdClip;
                        handleStartingClip(adPlaybackState.getPlaylist(), lastAdClip);
                        currentPlaylist = adPlaybackState.getPlaylist();
                        // Baseline for the timer's movement test, taken from the same metrics
                        // source the STARTING_AD tick reads.
                        lastAdCurrentPosition = playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition();
                        state = State.STARTING_AD;
                        break;
                    case ENDING_AD:
                        lastAdClip = adPlaybackState.getClip();
                        latestClip = lastAdClip;
                        handleStartingClip(adPlaybackState.getPlaylist(), lastAdClip);
                        currentPlaylist = adPlaybackState.getPlaylist();
                        lastAdCurrentPosition = playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition();
                        state = State.STARTING_AD;
                        break;
                    case LOADING_RELEASE:
                    case ENDING_CONTENT:
                        lastAdClip = adPlaybackState.getClip();
                        latestClip = lastAdClip;
                        handleStartingClip(adPlaybackState.getPlaylist(), lastAdClip);
                        currentPlaylist = adPlaybackState.getPlaylist();
                        lastAdCurrentPosition = playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition();
                        state = State.STARTING_AD;
                        break;
                    // A pod start while an ad is already playing, or before any release, changes
                    // nothing.
                    case PLAYING_AD:
                        break;
                    case RESTING:
                        break;
                }
                break;
            case ON_AD_POD_END:
                // Recorded in every state.
                lastAdPlaylist = adPlaybackState.getPlaylist();
                switch (state) {
                    case PLAYING_AD:
                        // A pod end while the timer has not yet reported the ad as playing
                        // (STARTING_AD) falls through without an ending event.
                        handleEndingClip(lastAdPlaylist, lastAdClip);
                        state = State.ENDING_AD;
                        break;
                    case PRE_STARTING_CONTENT:
                        //  content start was deferred until the ad pod ended
                        handleEndingClip(lastAdPlaylist, lastAdClip);
                        state = State.ENDING_AD;
                        handleStartingContent(preStartingContentPlaylist, preStartingContentClipIndex);
                        break;
                    case RESTING:
                        break;
                }
                break;
        }
    }
    
    /**
     * Reacts to release lifecycle changes: clearing closes the in-progress clip and release,
     * PLAYING opens a release, and loading or setting a new release closes the previous one.
     */
    private synchronized void releaseStateHandler(final ReleaseStateStatus releaseStateStatus) {
        
        Debug.get().log("CustomerEventBusStateDefaultImpl, release state change: " + releaseStateStatus.getState());

        switch (releaseStateStatus.getState()) {
            case CLEARING_RELEASE:

                switch (state) {
                    case PLAYING_CONTENT:
                        // In the playing states both a clip ending and a release ending fire; in
                        // the starting states only the release ending fires, because no playing
                        // event was sent for that clip.
                        handleEndingClip(currentPlaylist, lastContentClip);
                        handleEndRelease(currentPlaylist, lastContentClip);
                        state = State.ENDING_CONTENT;
                        break;
                    case PLAYING_AD:
                        handleEndingClip(currentPlaylist, lastAdClip);
                        handleEndRelease(currentPlaylist, lastAdClip);
                        state = State.ENDING_AD;
                        break;
                    case STARTING_CONTENT:
                        handleEndRelease(currentPlaylist, lastContentClip);
                        state = State.ENDING_CONTENT;
                        break;
                    case STARTING_AD:
                        handleEndRelease(currentPlaylist, lastAdClip);
                        state = State.ENDING_AD;
                        break;
                }
                break;
                
            case PLAYING:
                // Entering LOADING_RELEASE lets the next content or ad start be honoured.
                hasPlayed = true;
                state = State.LOADING_RELEASE;
                fullPlaylist = releaseStateStatus.getPlaylist();
                // The loading event carries the whole playlist and no clip.
                stateChangeHandler.fireEvent(new ValueChangeEvent<CustomerEventBusStateChange>(new CustomerEventBusStateChange(CustomerEventBusStateChange.State.LOADING_RELEASE, fullPlaylist, null)));
                break;
                
            case LOADING_RELEASE:
            case SETTING_RELEASE:

                //  a new release ends the clip and release that were still in progress

                switch (state) {
                    case PLAYING_AD:
                        // Ends against fullPlaylist, the playlist of the release that was playing,
                        // rather than the playlist of the one now loading.
                        handleEndingClip(fullPlaylist, lastAdClip);
                        state = State.ENDING_AD;
                        break;
                    case PLAYING_CONTENT:
                        handleEndingClip(fullPlaylist, lastContentClip);
                        state = State.ENDING_CONTENT;
                        break;
                }

                // The end-release event may carry a null clip if no clip started during the
                // release.
                if (state != State.RESTING && hasPlayed) {
                    handleEndRelease(fullPlaylist, latestClip);
                }

                // State is left as it is, so a clip start after this load is judged from ENDING_AD
                // or ENDING_CONTENT until the next PLAYING.
                hasPlayed = false;

                break;
        }
    }
    
    /**
     * Drives content clips from player notifications. Content starts are honoured in
     * LOADING_RELEASE and ENDING_CONTENT, parked during PLAYING_AD, deferred through
     * handleStartingContent in ENDING_AD, and ignored in ENDING_RELEASE until a release PLAYING
     * resets the state.
     */
    private synchronized void playerStateHandler(final PlayerStateStatus playerStateStatus) {
        
        Debug.get().log("CustomerEventBusStateDefaultImpl, state: " + state + ", player state change: " + playerStateStatus.getState() + ", clip index: " + playerStateStatus.getClipIndex() + ", current position: " + videoKernelPlaybackMetrics.getPlaybackMetrics().getCurrentPosition());
        
        final Playlist playlist = playerStateStatus.getPlaylist();
        final int clipIndex = playerStateStatus.getClipIndex();

        switch (playerStateStatus.getState()) {
            case CONTENT_PLAYBACK_START:

                switch (state) {
                    case LOADING_RELEASE:
                    case ENDING_CONTENT:
                        // The copier builds a Clip from the playlist and the reported index;
                        // starting events are queued and the position is recorded as the timer's
                        // baseline.
                        lastContentClip = baseClipToClipCopier.asClip(playlist, clipIndex);
                        latestClip = lastContentClip;
                        handleStartingClip(playlist, lastContentClip);
                        lastContentCurrentPosition = videoKernelPlaybackMetrics.getPlaybackMetrics().getCurrentPosition();
                        currentPlaylist = playlist;
                        state = State.STARTING_CONTENT;
                        break;
                    case PLAYING_AD:
                        // No event fires yet; the pod-end handler resumes this start through
                        // handleStartingContent.
                        preStartingContentPlaylist = playlist;
                        preStartingContentClipIndex = clipIndex;
                        state = State.PRE_STARTING_CONTENT;
                        break;
                    case STARTING_AD:
                        // The ad clip is replaced by a clip built from the reported index without
                        // any event, and the state stays STARTING_AD, so the timer's later playing
                        // check and events use this clip.
                        lastAdClip = baseClipToClipCopier.asClip(playlist, clipIndex);
                        break;
                    case ENDING_AD:
                        // The ad has already ended, so the content start goes through the same
                        // path a deferred start uses.
                        handleStartingContent(playlist, clipIndex);
                        break;
                    case STARTING_CONTENT:
                        // A second start before playing was detected only swaps the clip; its
                        // starting events are not fired, and the timer's playing events will carry
                        // the new clip.
                        lastContentClip = baseClipToClipCopier.asClip(playlist, clipIndex);
                        break;
                    case PLAYING_CONTENT:
                        //  end the current content clip, then start the new one
                        handleEndingClip(playlist, lastContentClip);
                        lastContentClip = baseClipToClipCopier.asClip(playlist, clipIndex);
                        latestClip = lastContentClip;
                        handleStartingClip(playlist, lastContentClip);
                        lastContentCurrentPosition = videoKernelPlaybackMetrics.getPlaybackMetrics().getCurrentPosition();
                        currentPlaylist = playlist;
                        state = State.STARTING_CONTENT;
                        break;
                }
                break;
            case CONTENT_PLAYBACK_COMPLETE:

                switch (state) {
                    case PLAYING_CONTENT:
                        // A completion in any other state fires no ending event.
                        handleEndingClip(playlist, lastContentClip);
                        state = State.ENDING_CONTENT;
                        break;
                }
                break;
                
            case RELEASE_PLAYBACK_COMPLETE:

                switch (state) {
                    // A pod end never came, so the ad clip is closed here, against the playlist of
                    // its pod. The parked content start is dropped.
                    case PRE_STARTING_CONTENT:
                        handleEndingClip(currentPlaylist, lastAdClip);
                        break;
                }
                // Fired in every state, with the player's playlist and no clip.
                stateChangeHandler.fireEvent(new ValueChangeEvent<CustomerEventBusStateChange>(new CustomerEventBusStateChange(CustomerEventBusStateChange.State.ENDING_RELEASE, playlist, null)));
                // From here, content starts and pod starts are ignored until a release PLAYING
                // moves the state back to LOADING_RELEASE.
                state = State.ENDING_RELEASE;
                
                break;
        }
    }

    /**
     * Fires synchronously on the calling thread; the clip may be null, which the log line allows
     * for.
     */
    private void handleEndRelease(final Playlist playlist, final Clip clip) {
        Debug.get().log("CustomerEventBusStateDefaultImpl, handle ending release " + (clip == null ? null : clip.getClipIndex()));
        stateChangeHandler.fireEvent(new ValueChangeEvent<CustomerEventBusStateChange>(new CustomerEventBusStateChange(CustomerEventBusStateChange.State.ENDING_RELEASE, playlist, clip)));
    }

    /**
     * Starts content for the given index unless the copier yields the very object already held as
     * the content clip, since the comparison is by reference.
     */
    private synchronized void handleStartingContent(final Playlist playlist, final int clipIndex) {
        final Clip newClip = baseClipToClipCopier.asClip(playlist, clipIndex);
        
        if (lastContentClip != newClip) {
            lastContentClip = newClip;
            latestClip = lastContentClip;
            handleStartingClip(playlist, lastContentClip);
            lastContentCurrentPosition = videoKernelPlaybackMetrics.getPlaybackMetrics().getCurrentPosition();
            currentPlaylist = playlist;
            state = State.STARTING_CONTENT;
        }
    }

    //  fires the starting events on the player thread
    private synchronized void handleStartingClip(final Playlist playlist, final Clip clip) {
        // Playlist and clip are captured as final parameters, so the queued events carry the
        // values from the moment of the call even if the fields change before they run.
        hasPlayerThread.getPlayerThread().asExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                Debug.get().log("CustomerEventBusStateDefaultImpl, handle starting clip " + clip.getClipIndex());
                stateChangeHandler.fireEvent(new ValueChangeEvent<CustomerEventBusStateChange>(new CustomerEventBusStateChange(CustomerEventBusStateChange.State.PRE_STARTING_CLIP, playlist, clip)));
                stateChangeHandler.fireEvent(new ValueChangeEvent<CustomerEventBusStateChange>(new CustomerEventBusStateChange(CustomerEventBusStateChange.State.STARTING_CLIP, playlist, clip)));
                stateChangeHandler.fireEvent(new ValueChangeEvent<CustomerEventBusStateChange>(new CustomerEventBusStateChange(CustomerEventBusStateChange.State.POST_STARTING_CLIP, playlist, clip)));
            }
        });
    }

    //  fires the playing events on the player thread
    private synchronized void handlePlayingClip(final Playlist playlist, final Clip clip) {
        // Queued like the starting events, so the four playing events reach listeners in this
        // fixed order, without other events from this runnable between them.
        hasPlayerThread.getPlayerThread().asExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                Debug.get().log("CustomerEventBusStateDefaultImpl, handle playing clip " + clip.getClipIndex());
                stateChangeHandler.fireEvent(new ValueChangeEvent<CustomerEventBusStateChange>(new CustomerEventBusStateChange(CustomerEventBusStateChange.State.PRE_PLAYING_CLIP, playlist, clip)));
                stateChangeHandler.fireEvent(new ValueChangeEvent<CustomerEventBusStateChange>(new CustomerEventBusStateChange(CustomerEventBusStateChange.State.PLAYING_CLIP, playlist, clip)));
                stateChangeHandler.fireEvent(new ValueChangeEvent<CustomerEventBusStateChange>(new CustomerEventBusStateChange(CustomerEventBusStateChange.State.POST_PLAYING_CLIP, playlist, clip)));
                stateChangeHandler.fireEvent(new ValueChangeEvent<CustomerEventBusStateChange>(new CustomerEventBusStateChange(CustomerEventBusStateChange.State.POST2_PLAYING_CLIP, playlist, clip)));
            }
        });
    }

    /**
     * Fires synchronously on the calling thread; the clip must be non-null because its index is
     * logged before the event is built.
     */
    private synchronized void handleEndingClip(final Playlist playlist, final Clip clip) {
        Debug.get().log("CustomerEventBusStateDefaultImpl, handle ending clip " + clip.getClipIndex());
        stateChangeHandler.fireEvent(new ValueChangeEvent<CustomerEventBusStateChange>(new CustomerEventBusStateChange(CustomerEventBusStateChange.State.ENDING_CLIP, playlist, clip)));
    }

    @Override
    public HasValueChangeHandlers<CustomerEventBusStateChange> getStateChangeHandlers() {
        return stateChangeHandler;
    }

    /**
     * The instance serves as its own lifecycle, so hosts drive resume, pause and destroy directly
     * on it.
     */
    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    /**
     * Pausing and resuming do nothing, so the timer keeps polling while paused.
     */
    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public synchronized void destroy() {
        // Stops future ticks; it does not interrupt a tick already running, but that tick holds
        // the same lock and finishes before this method can proceed.
        timer.cancel();
        // Removes from the front until the list is empty, detaching every upstream listener so no
        // further notifications reach the state machine.
        while (!handlerRegistrations.isEmpty()) {
            handlerRegistrations.remove(0).removeHandler();
        }
    }
}
