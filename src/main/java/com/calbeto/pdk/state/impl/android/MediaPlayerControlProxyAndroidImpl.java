/*
 * Routes every media-controller call to whichever control is current: standby, chaptered content,
 * or an ad control chosen by id. The text-track source is swapped together with the control.
 * switchPlayerType picks the pair, and for ads setAdMediaControllerId must be called first,
 * because the id is read only at switch time. Start, pause and seek fire a customer request event
 * to registered handlers before acting on the current control. Live state always comes from the
 * video kernel's live control, whatever control is current, and the proxy also serves as its own
 * metrics object and media player control.
 */
package com.calbeto.pdk.state.impl.android;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.MediaController;

import com.calbeto.adk.texttracks.api.HasTextTracks;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.ads.api.HasAdHasTextTracks;
import com.calbeto.pdk.ads.api.HasAdMediaPlayerControl;
import com.calbeto.pdk.ads.api.HasAdMediaPlayerControls;
import com.calbeto.pdk.ads.api.HasAdTextTracks;
import com.calbeto.pdk.playback.api.metrics.HasPlaybackMetrics;
import com.calbeto.pdk.playback.api.metrics.PlaybackMetrics;
import com.calbeto.pdk.player.control.api.HasLiveMediaPlayerControl;
import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;
import com.calbeto.pdk.smil.api.shared.data.TextTrack;
import com.calbeto.pdk.state.api.CustomerMediaControllerRequest;
import com.calbeto.pdk.state.api.MediaPlayerControlProxy;
import com.calbeto.pdk.state.impl.shared.ads.AdPlaybackControl;
import com.calbeto.util.log.debug.Debug;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

public class MediaPlayerControlProxyAndroidImpl implements MediaPlayerControlProxy, AdPlaybackControl, HasMediaPlayerControl, MediaController.MediaPlayerControl, HasPlaybackMetrics, PlaybackMetrics, HasTextTracks {

    private final HasMediaPlayerControl standbyMediaPlayerControl;
    private final HasMediaPlayerControl chapteredMediaPlayerControl;
    private final HasLiveMediaPlayerControl videoKernelLiveMediaPlayerControl;
    private final HasTextTracks hasTextTracksVideoImplementation;

    /**
     * Filled once in the constructor, keyed by each control's id; if two controls share an id, the
     * later one replaces the earlier.
     */
    private final Map<String, HasAdMediaPlayerControl> adMediaPlayerControls = new HashMap<String, HasAdMediaPlayerControl>();
    /**
     * Keyed the same way as the ad controls, but filled separately, so an id may exist in one map
     * and not the other.
     */
    private final Map<String, HasAdTextTracks> adTextTracks = new HashMap<String, HasAdTextTracks>();
    /**
     * Registered handlers receive START, PAUSE and seek requests before the current control acts
     * on them.
     */
    private final HasValueChangeHandlers<CustomerMediaControllerRequest> customerMediaControllerRequestHandler = new HasValueChangeHandlersTrait<CustomerMediaControllerRequest>();

    /**
     * Changes only in switchPlayerType.
     */
    private HasMediaPlayerControl currentMediaPlayerControl;
    /**
     * Fallback text-track source that reports no tracks and ignores index changes.
     */
    private final HasTextTracks hasTextTracksStandBy = new HasTextTracksStandbyImpl();
    private HasTextTracks currentHasTextTracks = hasTextTracksStandBy;


    /**
     * Stays null until switchPlayerType is first called.
     */
    private PlayerType playerType;
    /**
     * Read only by the AD case of switchPlayerType; when it is null or unknown there, playback
     * falls back to standby.
     */
    private String adMediaControllerId;

    @Inject
    public MediaPlayerControlProxyAndroidImpl(
            @Named("standbyMediaPlayerControl") HasMediaPlayerControl standbyMediaPlayerControl,
            @Named("chapteredMediaPlayerControl") HasMediaPlayerControl chapteredMediaPlayerControl,
            @Named("videoKernelLiveMediaPlayerControl") HasLiveMediaPlayerControl videoKernelLiveMediaPlayerControl,
            @Named("hasTextTracksVideoImplementation") HasTextTracks hasTextTracksVideoImplementation,
            HasAdMediaPlayerControls hasAdMediaPlayerControls,
            HasAdHasTextTracks hasAdHasTextTracks
    ) {

        this.standbyMediaPlayerControl = standbyMediaPlayerControl;
        this.chapteredMediaPlayerControl = chapteredMediaPlayerControl;
        this.videoKernelLiveMediaPlayerControl = videoKernelLiveMediaPlayerControl;
        this.hasTextTracksVideoImplementation = hasTextTracksVideoImplementation;

        for(HasAdMediaPlayerControl hasAdMediaPlayerControl: hasAdMediaPlayerControls.getMediaPlayerControls()) {
            adMediaPlayerControls.put(hasAdMediaPlayerControl.getId(), hasAdMediaPlayerControl);
        }

        for(HasAdTextTracks hasAdTextTracks: hasAdHasTextTracks.getTextTracks()) {
            adTextTracks.put(hasAdTextTracks.getId(), hasAdTextTracks);
        }

        // Calls made before any switchPlayerType go to standby, matching the standby text tracks
        // set at field initialization.
        this.currentMediaPlayerControl = standbyMediaPlayerControl;
    }

    @Override
    public MediaController.MediaPlayerControl asMediaPlayerControl() {
        return this;
    }


    @Override
    public void start() {
        // Handlers run before the control starts; an exception thrown from fireEvent is not caught
        // here, so start would then be skipped.
        customerMediaControllerRequestHandler.fireEvent(new ValueChangeEvent<CustomerMediaControllerRequest>(new CustomerMediaControllerRequest(CustomerMediaControllerRequest.Type.START)));
        this.currentMediaPlayerControl.asMediaPlayerControl().start();
    }

    @Override
    public void pause() {
        customerMediaControllerRequestHandler.fireEvent(new ValueChangeEvent<CustomerMediaControllerRequest>(new CustomerMediaControllerRequest(CustomerMediaControllerRequest.Type.PAUSE)));
        this.currentMediaPlayerControl.asMediaPlayerControl().pause();
    }

    @Override
    public int getDuration() {
        return this.currentMediaPlayerControl.asMediaPlayerControl().getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return this.currentMediaPlayerControl.asMediaPlayerControl().getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        // live streams only allow seeking to the start
        if (isLive() && pos != 0) {
            return;
        }
        // Unlike start and pause, handler failures here are logged and swallowed, so the seek
        // still reaches the current control.
        try {
            customerMediaControllerRequestHandler.fireEvent(new ValueChangeEvent<CustomerMediaControllerRequest>(new CustomerMediaControllerRequest(new CustomerMediaControllerRequest.SeekInfo(pos))));
        } catch (Exception ex) {
            Debug.get().info(String.format("MediaPlayerControlProxyAndroidImpl got exception while processing seek request: %s -  message: %s", ex.getClass().getSimpleName(), ex.getMessage()));
        }
        // For a live stream only seekTo(0) gets this far; other positions have already returned
        // without notifying handlers.
        this.currentMediaPlayerControl.asMediaPlayerControl().seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return this.currentMediaPlayerControl.asMediaPlayerControl().isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return this.currentMediaPlayerControl.asMediaPlayerControl().getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return this.currentMediaPlayerControl.asMediaPlayerControl().canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return this.currentMediaPlayerControl.asMediaPlayerControl().canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return this.currentMediaPlayerControl.asMediaPlayerControl().canSeekForward();
    }

    @Override
    public boolean isLive() {
        // Because the kernel's live control is consulted even during ads, non-zero seeks are
        // dropped for the whole live session.
        return this.videoKernelLiveMediaPlayerControl.asLiveMediaPlayerControl().isLive();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int getAudioSessionId() { return  0;}


    @Override
    public void switchPlayerType(PlayerType playerType) {
        // The type is stored before the switch, so a null type is still recorded before the switch
        // on it throws NullPointerException.
        this.playerType = playerType;
        switch (playerType) {
            case CONTENT:
                // Content playback uses the chaptered control, so positions and seeks follow the
                // chapter timeline.
                this.currentMediaPlayerControl = this.chapteredMediaPlayerControl;
                currentHasTextTracks = hasTextTracksVideoImplementation;
                break;
            case AD:
                // The control and text-track lookups are independent. For example, an id
                // registered only as an ad control gets that control but the empty standby text
                // tracks.
                if (this.adMediaControllerId != null && adMediaPlayerControls.containsKey(adMediaControllerId)) {
                    this.currentMediaPlayerControl = this.adMediaPlayerControls.get(adMediaControllerId);
                }
                else {
                    this.currentMediaPlayerControl = this.standbyMediaPlayerControl;
                }
                if (adMediaControllerId != null && adTextTracks.containsKey(adMediaControllerId)) {
                    this.currentHasTextTracks = adTextTracks.get(adMediaControllerId);
                } else {
                    this.currentHasTextTracks = hasTextTracksStandBy;
                }
                break;
            case STANDBY:
                this.currentMediaPlayerControl = this.standbyMediaPlayerControl;
                this.currentHasTextTracks = hasTextTracksStandBy;
                break;
        }
    }

    @Override
    public void setAdMediaControllerId(String id) {
        // Takes effect only at the next switchPlayerType(AD); the current control is left
        // unchanged.
        this.adMediaControllerId = id;
    }

    @Override
    public HasValueChangeHandlers<CustomerMediaControllerRequest> getCustomerMediaControllerRequestHandler() {
        return this.customerMediaControllerRequestHandler;
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    public HasMediaPlayerControl getCurrentMediaPlayerControl() {
        return currentMediaPlayerControl;
    }

    @Override
    public PlaybackMetrics getPlaybackMetrics() {
        return this;
    }

    @Override
    public TextTrack[] getTextTracks() {
        // Follows the current type, returning an empty array in standby or for an ad id that has
        // no text tracks.
        return currentHasTextTracks.getTextTracks();
    }

    @Override
    public void setTextTrackByIndex(int index) {
        currentHasTextTracks.setTextTrackByIndex(index);
    }

    private static class HasTextTracksStandbyImpl implements HasTextTracks {
        @Override
        public TextTrack[] getTextTracks() {
            // Returns a new empty array on each call.
            return new TextTrack[] {};
        }

        @Override
        public void setTextTrackByIndex(int index) {
        }
    }
}
