/*
 * Tracks one server-side ad pod at a time inside the content stream by driving a four-state
 * machine from player events. prepareAds records the playlist and the URLs of its non-ad clips,
 * preloadPod picks the pod clip to follow, and Controls.start sends START_REQUEST. Media timer
 * ticks then move the machine forward, and onStateExit lets them do so only once the player
 * position has passed the clip's start or end time. Entering PLAYING and FINISHING fires pod start
 * and pod end events that carry a zero-based copy of the clip. destroy removes the three player
 * handlers and makes preloadPod refuse further pods.
 */
package com.calbeto.adk.plugins.ads.ssa.shared;

import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.State;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.ads.api.AdPlaybackState;
import com.calbeto.pdk.ads.impl.core.AdType;
import com.calbeto.pdk.ads.impl.core.AdvertiserImplementationAbstract;
import com.calbeto.pdk.ads.impl.core.PlaylistAdUtil;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackCompletion;
import com.calbeto.pdk.playback.api.data.PlaybackPrepared;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.api.MediaPlayingTimerStatus;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.state.dsl.Function;
import com.calbeto.state.dsl.OnInput;
import com.calbeto.state.dsl.StateExit;
import com.calbeto.util.log.debug.Debug;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.Input.PLAYBACK_COMPLETE;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.Input.PLAYBACK_FINISHED;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.Input.PLAYBACK_UPDATE;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.Input.START_REQUEST;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.State.FINISHING;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.State.PLAYING;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.State.RESTING;
import static com.calbeto.adk.plugins.ads.ssa.shared.ServerSideAdvertiserStateMachine.State.STARTING;

/**
 *  Advertiser for ads that are part of the content stream; ad pods are tracked
 *  by the playback position of the content.
 */
public class ServerSideAdvertiserImplementationShared extends AdvertiserImplementationAbstract implements HasLifecycle, HasControls
{
    private final Lifecycle lifecycle;
    protected final ServerSideAdvertiserStateMachine stateMachine = new ServerSideAdvertiserStateMachine();
    /**
     * URLs of the current playlist's non-ad clips, rebuilt by prepareAds; isAdClip checks ad clips
     * against this set.
     */
    private final Set<String> contentMedia = new HashSet<String>();
    private final HandlerRegistration mediaPlayingTimerHandlerRegistration;
    private final HandlerRegistration playbackStatusHandlerRegistration;
    private final HandlerRegistration completionHandlerRegistration;
    /**
     * Pod clip from the last accepted preloadPod; the state callbacks and Controls read its start
     * and end times, so it must be set before start is called.
     */
    protected Clip currentClip;
    private final HasPlayerControls hasPlayerControls;
    private final Controls controls;
    /**
     * Starts null and is replaced by setupLatch on each prepareAds, so the prepared handler only
     * works after a playlist has been prepared.
     */
    protected volatile CountDownLatch initLatch;
    private volatile boolean destroyed = false;
    private PlaylistAdUtil adUtil;
    /**
     * Set once the last preroll of its group is accepted, so later prerolls are refused until
     * prepareAds resets it.
     */
    private boolean playedPrerolls = false;
    private Playlist currentPlaylist;

    @Override
    public Controls asControls() {
        return controls;
    }

    public ServerSideAdvertiserImplementationShared(MediaPlayingTimer mediaPlayingTimer, HasPlayerControls hasPlayerControls, HasPlaybackStatusHandler hasPlaybackStatusHandler) {
        this.hasPlayerControls = hasPlayerControls;
        this.controls = new ControlsDefaultImpl();
        this.lifecycle = new LifecycleDefaultImpl();
        // Each media timer status change becomes a PLAYBACK_UPDATE input, and the exit guard uses
        // these ticks to poll the player position against the clip bounds.
        this.mediaPlayingTimerHandlerRegistration = mediaPlayingTimer.getStatusChangeHandler().addValueChangeHandler(new ValueChangeHandler<MediaPlayingTimerStatus>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<MediaPlayingTimerStatus> event)
            {
                stateMachine.input(PLAYBACK_UPDATE, new ServerSideAdvertiserStateMachine.Data(PLAYBACK_UPDATE));
            }
        });

        // Registers a change callback that fires events and seeks, an input callback that logs,
        // and an exit guard whose boolean result decides whether a transition is allowed.
        this.stateMachine.call(new Function<State, ServerSideAdvertiserStateMachine.Data>()
        {
            @Override
            public void when(State oldState, State newState, ServerSideAdvertiserStateMachine.Data data)
            {
                onStateChange(oldState, newState, data);
            }
        }).call(new OnInput<State, ServerSideAdvertiserStateMachine.Data>()
        {

            @Override
            public void when(State state, ServerSideAdvertiserStateMachine.Data data)
            {
                onStateInput(state, data);
            }
        }).allow(new StateExit<State, ServerSideAdvertiserStateMachine.Data>()
        {
            @Override
            public boolean when(State oldState, State newState, ServerSideAdvertiserStateMachine.Data data)
            {
                return onStateExit(oldState, newState, data);
            }
        }).end();

        this.playbackStatusHandlerRegistration = hasPlaybackStatusHandler.getOnPreparedHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackPrepared>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackPrepared> event)
            {
                // Counts down the latch created by the most recent prepareAds.
                initLatch.countDown();
            }
        });

        this.completionHandlerRegistration = hasPlaybackStatusHandler.getOnCompletionHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackCompletion>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackCompletion> event)
            {
                Debug.get().log("ServerSideAdvertiserImplementationShared, complete");
                stateMachine.input(PLAYBACK_COMPLETE, new ServerSideAdvertiserStateMachine.Data(PLAYBACK_COMPLETE));
            }
        });

    }

    /**
     * STARTING may become PLAYING only once the player has reached the clip start, and PLAYING may
     * become FINISHING on a timer tick only once it has reached the clip end; a PLAYBACK_COMPLETE
     * input skips the end check. With a clip from 30000 to 60000, a tick at 45000 keeps the
     * machine in PLAYING and a tick at 60010 lets it finish. Every other transition is allowed.
     */
    private boolean onStateExit(State oldState, State newState, ServerSideAdvertiserStateMachine.Data data) {
        if (oldState == STARTING && newState == PLAYING) {
            return hasPlayerControls.getCurrentPosition() >= currentClip.getStartTime();
        }
        else if (data.getInput() != PLAYBACK_COMPLETE && oldState == PLAYING && newState == FINISHING) {
            return hasPlayerControls.getCurrentPosition() >= currentClip.getEndTime();
        }
        return true;
    }

    private void onStateInput(State state, ServerSideAdvertiserStateMachine.Data data) {
        switch (data.getInput()) {
            case PLAYBACK_UPDATE:
                // Position is logged only while a pod is in progress, not while resting.
                if (state != RESTING) {
                    Debug.get().log("ServerSideAdvertiserImplementationShared, current position: " + hasPlayerControls.getCurrentPosition() + " / " + hasPlayerControls.getDuration());
                }
                break;
            case PLAYBACK_COMPLETE:
            case PLAYBACK_FINISHED:
            case START_REQUEST:
                break;
        }

    }

    private void onStateChange(State oldState, final State newState, ServerSideAdvertiserStateMachine.Data data)
    {
        Debug.get().log("ServerSideAdvertiserImplementationShared, state change: " + oldState + " --> " + newState);

        // The copy is made before the switch, so currentClip must be non-null on every transition,
        // including the return to RESTING.
        Clip clip = adjustClipLength(currentClip);
        switch (newState) {
            case STARTING:
                // Seeks only when the player is more than one second from the pod start: at 29500
                // with start 30000 the delta is 500 and no seek happens, while at 10000 the delta
                // is 20000 and it seeks to 30000.
                int delta = Math.abs(hasPlayerControls.getCurrentPosition() - currentClip.getStartTime());
                if (delta > 1000) {
                    hasPlayerControls.seekTo(currentClip.getStartTime());
                }
                break;
            // Leaving FINISHING at once is what puts the machine back in RESTING, where the next
            // START_REQUEST for a later pod can be accepted.
            case FINISHING:
                //move straight on to RESTING and report the end of the pod
                stateMachine.input(PLAYBACK_FINISHED, new ServerSideAdvertiserStateMachine.Data(PLAYBACK_FINISHED));
                adPlaybackStateHasValueChangeHandlers.fireEvent(new ValueChangeEvent<AdPlaybackState>(new AdPlaybackState(clip, new Playlist(), AdPlaybackState.State.ON_AD_POD_END)));
                break;
            case PLAYING:
                adPlaybackStateHasValueChangeHandlers.fireEvent(new ValueChangeEvent<AdPlaybackState>(new AdPlaybackState(clip, new Playlist(), AdPlaybackState.State.ON_AD_POD_START)));
                break;
        }
    }

    /**
     * Builds a new ad clip that keeps only the source clip's index and its clipBegin-to-clipEnd
     * length, rebased to start at zero; clipBegin 30000 and clipEnd 60000 give start 0, end 30000
     * and length 30000. The source clip is left unchanged.
     */
    private Clip adjustClipLength(Clip clip) {
        Clip adjustedClip = new Clip();
        adjustedClip.setBaseClip(new BaseClip());

        int length = clip.getBaseClip().getClipEnd() - clip.getBaseClip().getClipBegin();

        adjustedClip.setStartTime(0);
        adjustedClip.setEndTime(length);

        adjustedClip.getBaseClip().setClipBegin(0);
        adjustedClip.getBaseClip().setClipEnd(length);
        adjustedClip.setLength(length);
        adjustedClip.getBaseClip().setTrueLength(length);
        adjustedClip.setClipIndex(clip.getClipIndex());

        adjustedClip.getBaseClip().setAd(true);

        return adjustedClip;
    }

    @Override
    public boolean preloadPod(Clip clip)
    {
        //once destroyed, reject any ads we are given
        if (!destroyed) {
            // Uses the adUtil built by prepareAds. Prerolls are accepted until the last one in the
            // group has been taken, midrolls and postrolls are always accepted, and an accepted
            // clip becomes currentClip; a rejected clip returns false and leaves currentClip as it
            // was.
            AdType adType = adUtil.getAdType(clip.getClipIndex());
            if (adType == AdType.PREROLL && !playedPrerolls) {
                if (adUtil.isLastAdInGroup(clip)) {
                    playedPrerolls = true;
                }
                currentClip = clip;
                return true;
            } else if (adType == AdType.MIDROLL || adType == AdType.POSTROLL) {
                currentClip = clip;
                return true;
            }
        }else{
            log(String.format("Freewheel plugin got preloadPod for clip index %s, but was destroyed so returning false and rejecting ad playback.", clip.getClipIndex()));
        }
        return false;
    }

    @Override
    public boolean isAdClip(Clip clip)
    {
        // An ad counts only if its URL is also a content clip URL, meaning it is part of the
        // content stream.
        return clip.isAd() && contentMedia.contains(clip.getURL());
    }

    @Override
    public void prepareAds(Playlist playlist)
    {
        // Resets the per-playlist state: prerolls become playable again, the latch is renewed, and
        // the content URL set is rebuilt from the new playlist.
        playedPrerolls = false;
        adUtil = new PlaylistAdUtil(playlist);
        setupLatch();
        contentMedia.clear();
        currentPlaylist = playlist;
        for (Clip clip : playlist.getClips()) {
            if (!clip.isAd())
            {
                contentMedia.add(clip.getURL());
            }
        }
    }

    @Override
    public boolean hasPlaybackView() {
        return false;
    }

    @Override
    public void finish() {
    }

    @Override
    public String getId()
    {
        // The fully qualified runtime class name serves as the id, so each subclass gets its own
        // id.
        return getClass().getName();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private class LifecycleDefaultImpl implements Lifecycle{

        @Override
        public void destroy() {
            // From here on, preloadPod rejects every pod it is given.
            destroyed = true;
            mediaPlayingTimerHandlerRegistration.removeHandler();
            playbackStatusHandlerRegistration.removeHandler();
            completionHandlerRegistration.removeHandler();
        }

        @Override
        public void onPause() {}

        @Override
        public void onResume() {}
    }

    private class ControlsDefaultImpl implements Controls{
        public void start() {
            stateMachine.input(START_REQUEST, new ServerSideAdvertiserStateMachine.Data(START_REQUEST));
        }

        public int getDuration() {
            if (currentClip == null) {
                return -1;
            }
            // For the last clip, the duration is whatever remains of the stream after the clip
            // start: a 600000 stream with start 570000 gives 30000. Any other clip reports its
            // stored length, and -1 means no pod clip has been chosen.
            if (currentPlaylist != null && currentClip.getBaseClip().getSmilIndex() == currentPlaylist.getClips().size()-1) {
                //for the last clip, use what is left of the stream from the clip's start time
                int d = hasPlayerControls.getDuration() - currentClip.getStartTime();
                Debug.get().log("ServerSideAdvertiserImplementationShared, get duration of last clip: " + d);
                return d;
            }
            return currentClip.getLength();
        }

        public int getCurrentPosition() {
            if (currentClip == null) {
                return -1;
            }
            // Position is relative to the pod start: a player at 45000 with clip start 30000 gives
            // 15000, and the value is negative before the start is reached.
            return hasPlayerControls.getCurrentPosition() - currentClip.getStartTime();
        }
    }

    private void setupLatch()
    {
        // Counting down the old latch before replacing it releases any thread still waiting on it,
        // which would otherwise stay blocked on a latch that is never counted.
        if (initLatch != null) {
            initLatch.countDown();
        }
        initLatch = new CountDownLatch(1);
    }

    private void log(String msg)
    {
        Debug.get().info(msg, this.getClass().getSimpleName());
    }

    /**
     * Player operations the advertiser needs, in the same time units as the clip start and end
     * times.
     */
    public interface HasPlayerControls {

        public void seekTo(int position);
        public int getCurrentPosition();
        public int getDuration();

    }
}
