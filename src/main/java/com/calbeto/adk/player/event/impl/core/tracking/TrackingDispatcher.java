/*
 * Four subscriptions feed one synchronized state. The customer bus state picks the playing clip
 * and its URLs, and the pause handler fires pause and unpause event URLs. The seek handler toggles
 * the seeking flag, and each tick of the media playing timer runs the progress check. Every path
 * ends in call, which records the URL in calledTrackingUrls and queues the request on a single
 * background thread. destroy removes the subscriptions before shutting that thread down.
 */
package com.calbeto.adk.player.event.impl.core.tracking;

import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.PauseHandler;
import com.calbeto.adk.player.event.dispatcher.api.SeekHandler;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.adk.player.event.dispatcher.api.data.PauseStateChange;
import com.calbeto.adk.player.event.dispatcher.api.data.SeekStateChange;
import com.calbeto.adk.player.event.impl.core.BaseClipToClipCopier;
import com.calbeto.adk.videokernel.impl.android.ntv.util.TimeInfoUtil;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.playback.api.metrics.HasPlaybackMetrics;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.api.MediaPlayingTimerStatus;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.api.shared.data.TimeInfo;
import com.calbeto.pdk.smil.api.shared.data.TrackingUrl;
import com.calbeto.util.log.debug.Debug;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Calls the tracking URLs of the playing clip (as TrackingManager builds them) when their triggers
 * pass: start when the clip starts playing, percentages and times as playback moves on the media
 * playing timer's ticks and when the clip ends unless a seek left it, pause and unpause from the
 * pause handler, and complete when the clip ends. Each URL is called at most once per play of its
 * clip, with a GET on a background thread.
 */
public class TrackingDispatcher implements HasLifecycle, Lifecycle {
    // Trigger types and named event codes, as TrackingManager assigns them.
    private static final int TRIGGER_PERCENTAGE = 0;
    private static final int TRIGGER_MILLISECONDS = 1;
    private static final int TRIGGER_EVENT = 2;
    private static final int EVENT_PAUSE = 1;
    private static final int EVENT_START = 5;
    private static final int EVENT_UNPAUSE = 6;
    private static final int EVENT_COMPLETE = 11;

    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();
    /**
     * A single thread, so requests go out one after another in the order call queued them, and a
     * slow server never blocks a player callback.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Used by findTrackingUrls to rebuild a release clip from its index.
     */
    private final BaseClipToClipCopier baseClipToClipCopier = new BaseClipToClipCopier();
    /**
     * Both metrics sources are handed to TimeInfoUtil, and this one also supplies the current
     * position.
     */
    private final HasPlaybackMetrics playerStatePlaybackMetrics;
    private final HasPlaybackMetrics videoKernelPlaybackMetrics;

    /**
     * Set on each LOADING_RELEASE and used only as the fallback source of tracking URLs.
     */
    private Playlist releasePlaylist;
    /**
     * The playlist the playing clip came with, passed to TimeInfoUtil for the time calculation.
     */
    private Playlist currentPlaylist;
    /**
     * The playing clip, or null when none plays.
     */
    private Clip currentClip;
    /**
     * Never null, because findTrackingUrls returns an empty list in place of null.
     */
    private List<TrackingUrl> currentTrackingUrls = new ArrayList<TrackingUrl>();
    /**
     * Cleared on each PLAYING_CLIP, so a clip that plays again calls its URLs again.
     */
    private final Set<TrackingUrl> calledTrackingUrls = new HashSet<TrackingUrl>();
    /**
     * Set from a seek's start until it finishes or a clip plays.
     */
    private boolean seeking = false;

    @Inject
    public TrackingDispatcher(CustomerEventBusState customerEventBusState,
                              PauseHandler pauseHandler,
                              SeekHandler seekHandler,
                              MediaPlayingTimer mediaPlayingTimer,
                              @Named("playerStatePlaybackMetrics") HasPlaybackMetrics playerStatePlaybackMetrics,
                              @Named("videoKernelPlaybackMetrics") HasPlaybackMetrics videoKernelPlaybackMetrics) {
        this.playerStatePlaybackMetrics = playerStatePlaybackMetrics;
        this.videoKernelPlaybackMetrics = videoKernelPlaybackMetrics;

        // Each registration is kept so destroy can remove it.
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

        handlerRegistrations.add(seekHandler.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<SeekStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<SeekStateChange> event) {
                seekStateChangeHandler(event.getValue());
            }
        }));

        handlerRegistrations.add(mediaPlayingTimer.getStatusChangeHandler().addValueChangeHandler(new ValueChangeHandler<MediaPlayingTimerStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<MediaPlayingTimerStatus> event) {
                mediaPlayingTimerHandler();
            }
        }));
    }

    /**
     * All four handlers lock this instance, so a timer tick or a pause never sees a clip half
     * switched.
     */
    private synchronized void customerEventBusStateChangeHandler(CustomerEventBusStateChange customerEventBusStateChange) {
        switch (customerEventBusStateChange.getState()) {
            case LOADING_RELEASE:
                releasePlaylist = customerEventBusStateChange.getPlaylist();
                // With no clip set, ticks and pauses between releases call nothing.
                currentClip = null;
                break;
            case PLAYING_CLIP:
                currentClip = customerEventBusStateChange.getClip();
                currentPlaylist = customerEventBusStateChange.getPlaylist();
                // URLs are looked up and the called set is cleared before START fires, so the
                // start URLs are those of the new clip.
                currentTrackingUrls = findTrackingUrls(currentClip);
                calledTrackingUrls.clear();
                // A new clip ends any seek left over from the previous one.
                seeking = false;
                callEventTrackingUrls(EVENT_START);
                // Checked at once, so triggers already reached at the current position, such as a
                // 0% trigger, fire without waiting for the first tick.
                callProgressTrackingUrls();
                break;
            case ENDING_CLIP:
                // Compares by identity: an end reported for any object other than the playing clip
                // is ignored, so complete never uses another clip's URLs.
                if (customerEventBusStateChange.getClip() == currentClip) {
                    // Triggers passed after the last tick are due now.
                    if (!seeking) {
                        callProgressTrackingUrls();
                    }
                    callEventTrackingUrls(EVENT_COMPLETE);
                    // From here ticks and pauses do nothing until the next PLAYING_CLIP.
                    currentClip = null;
                }
                break;
            case ENDING_RELEASE:
                currentClip = null;
                break;
        }
    }

    private synchronized void pauseStateChangeHandler(PauseStateChange pauseStateChange) {
        if (currentClip != null) {
            // Any pause state other than PAUSE counts as an unpause.
            callEventTrackingUrls(pauseStateChange.getState() == PauseStateChange.State.PAUSE ? EVENT_PAUSE : EVENT_UNPAUSE);
        }
    }

    private synchronized void seekStateChangeHandler(SeekStateChange seekStateChange) {
        // Other seek states leave the flag as it is.
        if (seekStateChange.getState() == SeekStateChange.State.START_SEEK) {
            seeking = true;
        } else if (seekStateChange.getState() == SeekStateChange.State.FINISH_SEEK) {
            seeking = false;
        }
    }

    private synchronized void mediaPlayingTimerHandler() {
        // Ticks with no playing clip are ignored, which also keeps TimeInfoUtil from being given a
        // null clip.
        if (currentClip != null) {
            callProgressTrackingUrls();
        }
    }

    /**
     * Ad clips reported by an ad plugin can be copies without the tracking URLs; those are then
     * taken from the release's clip with the same index.
     */
    private List<TrackingUrl> findTrackingUrls(Clip clip) {
        // Example: an ad clip with index 3 and no tracking URLs gets the URLs of the release's
        // clip 3.
        List<TrackingUrl> trackingUrls = clip.getBaseClip().getTrackingURLs();
        // The fallback runs only when the clip has no URLs and a release has been loaded.
        if ((trackingUrls == null || trackingUrls.isEmpty()) && releasePlaylist != null) {
            Clip releaseClip = baseClipToClipCopier.asClip(releasePlaylist, clip.getClipIndex());
            if (releaseClip != null && releaseClip.getBaseClip() != null) {
                trackingUrls = releaseClip.getBaseClip().getTrackingURLs();
            }
        }
        return trackingUrls == null ? new ArrayList<TrackingUrl>() : trackingUrls;
    }

    private void callEventTrackingUrls(int eventCode) {
        for (TrackingUrl trackingUrl : currentTrackingUrls) {
            // triggerValue is a boxed number, and its int value is compared with the event code.
            if (trackingUrl.triggerType == TRIGGER_EVENT && trackingUrl.triggerValue.intValue() == eventCode) {
                call(trackingUrl);
            }
        }
    }

    private void callProgressTrackingUrls() {
        // TimeInfo is built fresh on each check from both metrics sources and the current clip,
        // playlist and position.
        TimeInfo timeInfo = new TimeInfoUtil(playerStatePlaybackMetrics,
                videoKernelPlaybackMetrics,
                currentClip,
                currentPlaylist,
                playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition()).getTimeInfo();
        for (TrackingUrl trackingUrl : currentTrackingUrls) {
            // Example: currentTime 30000 and duration 120000 give 25.0, which fires a 25 trigger.
            // A zero duration skips percentage triggers but still checks millisecond ones.
            if (trackingUrl.triggerType == TRIGGER_PERCENTAGE && timeInfo.duration > 0
                    && timeInfo.currentTime * 100.0 / timeInfo.duration >= trackingUrl.triggerValue.doubleValue()) {
                call(trackingUrl);
            } else if (trackingUrl.triggerType == TRIGGER_MILLISECONDS && timeInfo.currentTime >= trackingUrl.triggerValue.doubleValue()) {
                call(trackingUrl);
            }
        }
    }

    private void call(TrackingUrl trackingUrl) {
        // Set.add returns false for a URL already called. The URL is marked before the request, so
        // a failed call is never retried.
        if (!calledTrackingUrls.add(trackingUrl)) {
            return;
        }
        final String url = trackingUrl.URL;
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // getResponseCode sends the GET and waits for the status. The body is never
                    // read.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        Debug.get().log("TrackingDispatcher, called " + url + ", response " + connection.getResponseCode());
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // Failures are only logged.
                    Debug.get().warn("TrackingDispatcher, failed to call " + url + ": " + e.getMessage());
                }
            }
        });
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
     * Calls already queued still go out.
     */
    @Override
    public synchronized void destroy() {
        while (!handlerRegistrations.isEmpty()) {
            // Subscriptions go first, so no trigger can submit to the executor after shutdown,
            // when the submission would be rejected.
            handlerRegistrations.remove(0).removeHandler();
        }
        executorService.shutdown();
    }
}
