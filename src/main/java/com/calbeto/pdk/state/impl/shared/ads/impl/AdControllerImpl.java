/*
 * Runs ad groups around content chapters by pairing queued ad clips with advertiser
 * implementations. onPlay copies the playlist, builds the clip index in the shared state and lets
 * every implementation prepare ads from that copy. onChapterChange and onFinish load the
 * pre-chapter or post-content ad queue and call processNextAdOrExit. That method dequeues one
 * clip, hands it to an implementation that claims it and accepts the preload, switches the player
 * proxy to AD mode and starts playback. The current implementation's pod-end or error event,
 * routed through the AsyncRunner, repeats the step, and an empty queue ends the group with an
 * AdGroupFinish event.
 */
package com.calbeto.pdk.state.impl.shared.ads.impl;

import com.calbeto.adk.videokernel.api.CanShowVideo;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.ads.api.AdErrorException;
import com.calbeto.pdk.ads.api.AdPlaybackState;
import com.calbeto.pdk.ads.api.AdvertiserImplementationShared;
import com.calbeto.pdk.ads.api.HasAdvertiserImplementations;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.state.api.CanShowPlayer;
import com.calbeto.pdk.state.api.MediaPlayerControlProxy;
import com.calbeto.pdk.state.api.PlaybackPlayer;
import com.calbeto.pdk.state.api.event.AdGroupFinish;
import com.calbeto.pdk.state.impl.shared.ads.AdController;
import com.calbeto.pdk.state.impl.shared.ads.AdControllerState;
import com.calbeto.pdk.state.impl.shared.ads.AdPlaybackControl;
import com.calbeto.pdk.state.impl.shared.player.contentutil.ContentCopier;
import com.calbeto.util.log.debug.Debug;

import java.util.Collection;

import javax.inject.Inject;

public class AdControllerImpl implements AdController {

    /**
     * Every plugin event and error handler is routed through run; when and on which thread the
     * task executes depends on the injected implementation.
     */
    public interface AsyncRunner {

        public interface AsyncRunnable {
            void run();
        }

        void run(AsyncRunnable runnableTask);
    }

    private final ContentCopier copier = new ContentCopier();
    private final AdPlaybackControl playbackControl;
    private final CanShowPlayer canShowPlayer;
    private final CanShowVideo canShowVideo;
    private final PlaybackPlayer playbackPlayer;
    private final MediaPlayerControlProxy mediaPlayerControlProxy;
    private final AsyncRunner asyncRunner;
    /**
     * Fired once per group end, including groups in which no ad played.
     */
    private final HasValueChangeHandlers<AdGroupFinish> adGroupFinishHandler = new HasValueChangeHandlersTrait<AdGroupFinish>();

    private final Collection<AdvertiserImplementationShared> advertiserImplementations;
    /**
     * Package-private and non-final, so code in this package can replace it; each controller gets
     * its own clip cache.
     */
    AdControllerState state = new AdControllerStateImpl(new AdClipCache());
    /**
     * Set only in processNextAdOrExit when an implementation claims a clip, even if its preload
     * then fails. Events from any other implementation are dropped against it. It is never cleared
     * on exit, so late events from the last one reach the isActive check and are logged and
     * ignored.
     */
    private volatile AdvertiserImplementationShared currentAdvertiserImplementation = null;

    @Inject
    public AdControllerImpl(HasAdvertiserImplementations hasAdvertiserImplementations,
                            AdPlaybackControl playbackControl,
                            AsyncRunner asyncRunner,
                            CanShowPlayer canShowPlayer,
                            CanShowVideo canShowVideo,
                            PlaybackPlayer playbackPlayer,
                            MediaPlayerControlProxy mediaPlayerControlProxy) {
        this.playbackControl = playbackControl;
        this.asyncRunner = asyncRunner;
        this.canShowPlayer = canShowPlayer;
        this.canShowVideo = canShowVideo;
        this.playbackPlayer = playbackPlayer;
        this.mediaPlayerControlProxy = mediaPlayerControlProxy;
        this.advertiserImplementations = hasAdvertiserImplementations.getAdvertiserImplementations();
        // Listeners are attached only here, for the implementations in the collection at
        // construction time.
        registerEventListeners();
    }

    /**
     * Runs inside an AsyncRunner task. Events from an implementation that is not current are
     * dropped silently. Only ON_AD_POD_END advances the queue, and any other state is just logged.
     */
    void onAdPlaybackStateHandler(AdvertiserImplementationShared advertiserImplementation, AdPlaybackState adPlaybackState) {
        if(advertiserImplementation != currentAdvertiserImplementation) {
            return;
        }

        if(state.isActive()) {
            Debug.get().info(String.format("AdController Recieved %s", adPlaybackState.getState()));
            switch(adPlaybackState.getState()) {
                case ON_AD_POD_END:
                    processNextAdOrExit();
                    break;
            }
        } else {
            Debug.get().warn(String.format("AdController received plugin event %s outside of active state, ignoring.", adPlaybackState.getState()));
        }
    }

    /**
     * Tries implementations in collection order for the dequeued clip. The first whose isAdClip is
     * true becomes current, and if its preloadPod returns true, ad playback starts and the loop
     * ends. If it returns false, the loop continues to later implementations. When none accepts,
     * the clip is skipped by recursing, which adds one stack frame per skipped clip.
     */
    private void processNextAdOrExit() {
        Clip curClip = state.getAndIncrementNextAdClip();
        // A null clip from an empty queue sets the state to FINISHED, which makes this false and
        // closes the group.
        if(state.isActive()) {
            Debug.get().info(String.format("AdController processing clip index %s", curClip.getClipIndex()));
            boolean foundAdvertiserImplementation = false;
            for(AdvertiserImplementationShared advertiserImplementation : advertiserImplementations) {
                if(advertiserImplementation.isAdClip(curClip)) {
                    currentAdvertiserImplementation = advertiserImplementation;
                    // The ids are set before preloadPod. A claiming implementation whose preload
                    // fails still leaves its id in both controllers and stays current until
                    // another one claims a clip.
                    mediaPlayerControlProxy.setAdMediaControllerId(currentAdvertiserImplementation.getId());
                    playbackControl.setAdMediaControllerId(currentAdvertiserImplementation.getId());
                    if(advertiserImplementation.preloadPod(curClip)) {
                        // The content player is paused and hidden only for implementations that
                        // report their own playback view.
                        if(advertiserImplementation.hasPlaybackView()) {
                            Debug.get().info("AdvertiserImplementation returned 'True' from hasPlaybackView: pausing and hiding player");
                            playbackPlayer.pause(true);
                            canShowPlayer.hide();
                            canShowVideo.hide();
                        }
                        Debug.get().info("AdvertiserImplementation returned 'True' from preloadPod: starting ad playback, setting mediaplayercontroller to ad controller");
                        mediaPlayerControlProxy.switchPlayerType(MediaPlayerControlProxy.PlayerType.AD);
                        playbackControl.start();
                        foundAdvertiserImplementation = true;
                        break;
                    }
                    else {
                        Debug.get().info("AdvertiserImplementation returned 'False' from preloadPod, trying next plugin");
                    }
                }
            }
            if(!foundAdvertiserImplementation) {
                Debug.get().info("No valid AdvertiserImplementation found, skipping ad playback");
                // Example: with queue [a, b] and no implementation accepting a, this call dequeues
                // b. If b also fails, the next call gets null and exits the group.
                processNextAdOrExit();
            }
        } else {
            Debug.get().info("AdController finished processing ad group");
            exitAdPlayback();
        }
    }

    @Override
    public boolean hasAds(int chapterSmilIndex) {
        return state.hasAds(chapterSmilIndex);
    }

    @Override
    public void onPlay(Playlist playlist) {
        Debug.get().info("AdController onPlay");
        final Playlist playlistCopy = copier.copyPlaylist(playlist);
        state.init(playlistCopy.getBaseClips());

        for (AdvertiserImplementationShared advertiserImplementation : advertiserImplementations) {
            advertiserImplementation.prepareAds(playlistCopy);
        }
    }

    @Override
    public void onChapterChange(int chSmilIndex) {
        Debug.get().info("AdController onChapterChange for index " + chSmilIndex);

        if(!advertiserImplementations.isEmpty()) {
            state.loadAdClipsPrior(chSmilIndex);
        }
        processNextAdOrExit();
    }

    @Override
    public void onFinish() {
        Debug.get().info("AdController onFinish");

        if(!advertiserImplementations.isEmpty()) {
            state.loadAdClipsPost();
        }
        processNextAdOrExit();
    }

    /**
     * Every group end, empty or not, passes through here. The state is reset to IDLE first, then
     * one AdGroupFinish is fired.
     */
    private void exitAdPlayback() {
        Debug.get().info("AdController exit Ad Playback");
        state.exitAdPlayback();
        adGroupFinishHandler.fireEvent(new ValueChangeEvent<AdGroupFinish>(new AdGroupFinish()));
    }

    @Override
    public HasValueChangeHandlers<AdGroupFinish> getAdGroupFinishHandler() {
        return adGroupFinishHandler;
    }

    /**
     * Each listener captures its own implementation so the handlers can compare it with the
     * current one. Playback-state events are wrapped whole in a task and filtered when it runs,
     * while errors go to asyncErrorHandler, which filters on arrival as well.
     */
    private void registerEventListeners() {
        for (final AdvertiserImplementationShared advertiserImplementation : advertiserImplementations) {
            advertiserImplementation.addEventListener(new ValueChangeHandler<AdPlaybackState>() {
                @Override
                public void onValueChange(final ValueChangeEvent<AdPlaybackState> adPlaybackStateValueChangeEvent) {
                    asyncRunner.run(new AsyncRunner.AsyncRunnable() {
                        public void run() {
                            onAdPlaybackStateHandler(advertiserImplementation, adPlaybackStateValueChangeEvent.getValue());
                        }
                    });
                }
            });
            advertiserImplementation.addErrorListener(new ValueChangeHandler<AdErrorException>() {
                @Override
                public void onValueChange(ValueChangeEvent<AdErrorException> event) {
                    asyncErrorHandler(advertiserImplementation, event);
                }
            });
        }
    }

    private void asyncErrorHandler(final AdvertiserImplementationShared advertiserImplementation, final ValueChangeEvent<AdErrorException> event) {
        // Errors are filtered against the current implementation on arrival, before queueing, and
        // again when the task runs, as a queued pod end may have started another's ad meanwhile.
        if (advertiserImplementation != currentAdvertiserImplementation) {
            return;
        }
        asyncRunner.run(new AsyncRunner.AsyncRunnable() {
            public void run() {
                if (advertiserImplementation != currentAdvertiserImplementation) {
                    return;
                }
                // The logged index is that of the failed clip; processNextAdOrExit then moves to
                // the next queued ad or ends the group.
                if(state.isActive()) {
                    Debug.get().error(String.format("AdController got plugin error event on clip index %s, skipping ad. Error: %s",
                            state.getCurrentAdClip().getClipIndex(), event.getValue()));
                    processNextAdOrExit();
                } else {
                    Debug.get().warn(String.format("AdController got plugin error event outside of active state, ignoring. Error: %s", event.getValue()));
                }
            }
        });
    }
}
