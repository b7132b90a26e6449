/*
 * Tracks seek requests from the customer media controller and announces each seek's start and end
 * to its own listeners as SeekStateChange events. The constructor subscribes to six sources, and
 * every listener forwards to a synchronized method that updates shared state. The release state
 * supplies the playlist, the content sequencer the sequence, and chapter changes the current
 * content clip. Pause, start and seek requests, native seek completion and playing-clip states
 * drive the seek itself. A seek request fires START_SEEK and POST_START_SEEK, and completion later
 * fires PRE_FINISH_SEEK, FINISH_SEEK and POST_FINISH_SEEK, either at seek-complete or once the
 * destination clip starts playing.
 */
package com.calbeto.adk.player.event.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.event.dispatcher.api.CustomerEventBusState;
import com.calbeto.adk.player.event.dispatcher.api.SeekHandler;
import com.calbeto.adk.player.event.dispatcher.api.data.CustomerEventBusStateChange;
import com.calbeto.adk.player.event.dispatcher.api.data.SeekStateChange;
import com.calbeto.adk.videokernel.impl.android.ntv.util.TimeInfoUtil;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.chapters.api.ContentMonitor;
import com.calbeto.pdk.chapters.api.data.ChapterChange;
import com.calbeto.pdk.contentsequencer.api.ContentSequencer;
import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.contentsequencer.api.data.ContentChange;
import com.calbeto.pdk.contentsequencer.api.data.Sequence;
import com.calbeto.pdk.contentsequencer.api.data.Track;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackSeekComplete;
import com.calbeto.pdk.playback.api.metrics.HasPlaybackMetrics;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.api.shared.data.SeekInfo;
import com.calbeto.pdk.smil.api.shared.data.TimeInfo;
import com.calbeto.pdk.state.api.CustomerMediaControllerRequest;
import com.calbeto.pdk.state.api.MediaPlayerControlProxy;
import com.calbeto.pdk.state.api.ReleaseState;
import com.calbeto.pdk.state.api.ReleaseStateStatus;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

public class SeekHandlerDefaultImpl implements SeekHandler, Lifecycle {
    /**
     * Listeners for seek state changes; events are fired synchronously from within the handler
     * methods below.
     */
    private final HasValueChangeHandlers<SeekStateChange> stateChangeHandlers = new HasValueChangeHandlersTrait<SeekStateChange>();
    /**
     * Every subscription made in the constructor, removed in destroy.
     */
    private final List<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();

    private final HasPlaybackMetrics playerStatePlaybackMetrics;
    private final HasPlaybackMetrics videoKernelPlaybackMetrics;

    /**
     * Captured at the first seek request and left unchanged by later requests until fireFinishSeek
     * clears it, so chained seeks report the position where the first one began.
     */
    private TimeInfo start;
    /**
     * Rebuilt on each chapter change; its clip index is compared with the destination index and
     * used for the finish TimeInfo.
     */
    private Clip currentContentClip;
    private final ContentSequencer contentSequencer;
    private Playlist currentPlaylist;
    private final BaseClipToClipCopier baseClipToClipCopier = new BaseClipToClipCopier();

    /**
     * True from an accepted seek request until fireFinishSeek; seekCompleteHandler does nothing
     * while it is false.
     */
    private boolean seekRequested = false;
    private boolean paused = false;
    /**
     * Last non-ad clip reported at POST2_PLAYING_CLIP, used to tell whether playback has reached
     * the destination clip.
     */
    private Clip mediaStartCurrentClip;

    /**
     * Set when a seek completed before the destination clip played; the next matching
     * POST2_PLAYING_CLIP then finishes the seek.
     */
    private boolean waitingForDestinationClip = false;
    /**
     * Replaced on every content change and scanned by findDestinationClipIndex.
     */
    private Sequence currentSequence;
    /**
     * Holds -1 until a seek is requested.
     */
    private int destinationClipIndex = -1;

    /**
     * Because each listener calls a synchronized method, updates from different sources are
     * serialized on this object.
     */
    @Inject
    public SeekHandlerDefaultImpl(HasPlaybackStatusHandler playbackStatusHandler,
                                  ContentMonitor chapterMonitor,
                                  ReleaseState releaseState,
                                  MediaPlayerControlProxy mediaPlayerControlProxy,
                                  @Named("playerStatePlaybackMetrics") HasPlaybackMetrics playerStatePlaybackMetrics,
                                  @Named("videoKernelPlaybackMetrics") HasPlaybackMetrics videoKernelPlaybackMetrics,
                                  CustomerEventBusState customerEventBusState,
                                  ContentSequencer contentSequencer) {

        this.playerStatePlaybackMetrics = playerStatePlaybackMetrics;
        this.videoKernelPlaybackMetrics = videoKernelPlaybackMetrics;
        this.contentSequencer = contentSequencer;

        handlerRegistrations.add(contentSequencer.getContentChangeHandler().addValueChangeHandler(
                new ValueChangeHandler<ContentChange>() {
                    @Override
                    public void onValueChange(final ValueChangeEvent<ContentChange> event) {
                        contentSequencerContentChangeHandler(event.getValue());
                    }
                }));

        handlerRegistrations.add(customerEventBusState.getStateChangeHandlers().addValueChangeHandler(new ValueChangeHandler<CustomerEventBusStateChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<CustomerEventBusStateChange> event) {
                customerEventBusStateChangeHandler(event.getValue());
            }
        }));

        handlerRegistrations.add(playbackStatusHandler.getOnSeekCompleteHandler().addValueChangeHandler(new ValueChangeHandler<PlaybackSeekComplete>() {
            @Override
            public void onValueChange(ValueChangeEvent<PlaybackSeekComplete> event) {
                seekCompleteHandler(event.getValue());
            }
        }));

        handlerRegistrations.add(chapterMonitor.getSeekHandler().addValueChangeHandler(new ValueChangeHandler<ChapterChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<ChapterChange> event) {
                chapterMonitorSeekHandler(event.getValue());
            }
        }));

        handlerRegistrations.add(releaseState.getReleaseStateStatusHandler().addValueChangeHandler(new ValueChangeHandler<ReleaseStateStatus>() {
            @Override
            public void onValueChange(ValueChangeEvent<ReleaseStateStatus> event) {
                releaseStateHandler(event.getValue());
            }
        }));

        handlerRegistrations.add(mediaPlayerControlProxy.getCustomerMediaControllerRequestHandler().addValueChangeHandler(new ValueChangeHandler<CustomerMediaControllerRequest>() {
            @Override
            public void onValueChange(final ValueChangeEvent<CustomerMediaControllerRequest> event) {
                customerMediaControllerProxyHandler(event.getValue());
            }
        }));
    }

    /**
     * A SEEK request needs the sequence, the playlist and the current content clip to be set
     * already. Its destination is mapped to a smil index through the sequence, then turned into
     * start and end TimeInfo values.
     */
    private synchronized void customerMediaControllerProxyHandler(CustomerMediaControllerRequest request) {

        if (request.getType() == CustomerMediaControllerRequest.Type.PAUSE) {
            paused = true;
        }

        if (request.getType() == CustomerMediaControllerRequest.Type.START) {
            paused = false;
        }

        if (request.getType() == CustomerMediaControllerRequest.Type.SEEK) {
            // A destination in no known content, such as the end or past it, has no clip to seek
            // to, so no seek starts.
            if (findDestinationClipIndex(request.getSeekInfo().getSeekDestination()) == -1) {
                return;
            }

            // Clearing the wait flag makes a new seek start over, even if an earlier one was still
            // waiting for its clip.
            seekRequested = true;
            waitingForDestinationClip = false;

            int seekDestination = request.getSeekInfo().getSeekDestination();
            destinationClipIndex = findDestinationClipIndex(seekDestination);

            Debug.get().log(getClass().getSimpleName() + ", seek started, destinationClipIndex clip index: " + destinationClipIndex);

            // Only the first seek of a chain measures the start, from the current playback
            // position in the current content clip.
            if (start == null) {
                TimeInfoUtil startTimeInfoUtil = new TimeInfoUtil(playerStatePlaybackMetrics, videoKernelPlaybackMetrics, currentContentClip, currentPlaylist, playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition());
                start = startTimeInfoUtil.getTimeInfo();
            }

            // The smil index is used directly as the position in the playlist's clip list.
            final Clip destination = currentPlaylist.getClips().get(destinationClipIndex);
            // May be -1 when no content at the destination carries this smil index.
            int absSeekDestination = findAbsoluteSeekDestination(seekDestination, destinationClipIndex);

            TimeInfoUtil endTimeInfoUtil =
                    new TimeInfoUtil(playerStatePlaybackMetrics.getPlaybackMetrics().getDuration(),
                            absSeekDestination,
                            destination,
                            currentPlaylist,
                            seekDestination,
                            videoKernelPlaybackMetrics.getPlaybackMetrics().isLive());
            TimeInfo end = endTimeInfoUtil.getTimeInfo();

            Debug.get().log(String.format(getClass().getSimpleName() + ", seek started, firing MediaSeekRequestedEvent for destination index %s",destinationClipIndex));

            boolean changesChapter = destinationClipIndex != currentContentClip.getClipIndex();

            // Both events carry the destination clip in the SeekInfo and the clip playing before
            // the seek as the last argument; the dispatcher reacts to START_SEEK.
            stateChangeHandlers.fireEvent(new ValueChangeEvent<SeekStateChange>(new SeekStateChange(SeekStateChange.State.START_SEEK, new SeekInfo(start, end, destination), currentContentClip)));
            stateChangeHandlers.fireEvent(new ValueChangeEvent<SeekStateChange>(new SeekStateChange(SeekStateChange.State.POST_START_SEEK, new SeekInfo(start, end, destination), currentContentClip)));
        }
    }

    /**
     * Converts a sequence position into an absolute one by adding the offset into the matching
     * content to its absolute start. Example: destination 45000 in content starting at 30000 with
     * absolute start 90000 gives 90000 + 15000 = 105000.
     */
    private int findAbsoluteSeekDestination(int seekDestination, int smilIndex) {
        Set<Content> newContentAtPosition = contentSequencer.findNewContentAtPosition(seekDestination);
        for(Content content : newContentAtPosition) {
            if(content.getSmilIndex() == smilIndex) {
                long contentOffset = seekDestination - content.getStartTime();

                // The long sum is narrowed to int, so values beyond the int range wrap.
                return (int) (content.getAbsoluteStartTime() + contentOffset);
            }
        }

        Debug.get().log(String.format("SeekCompletedDispatcherDefaultImpl, could not find content matching seek destination %s and smil Index %s for finding absolute position", seekDestination, smilIndex));
        return -1;
    }

    /**
     * Replaces the playlist that clip lookups and TimeInfo calculations read.
     */
    private synchronized void releaseStateHandler(ReleaseStateStatus status) {
        currentPlaylist = status.getPlaylist();
    }

    /**
     * Builds the current content clip from the playlist at the chapter's smil index, so the
     * playlist must have arrived first.
     */
    private synchronized void chapterMonitorSeekHandler(ChapterChange chapterChange) {
        int clipIndex = chapterChange.getContent().getSmilIndex();
        currentContentClip = baseClipToClipCopier.asClip(currentPlaylist, clipIndex);

        Debug.get().log(getClass().getSimpleName() + ", chapter change, clip index: " + currentContentClip.getClipIndex());
    }

    /**
     * A completion that comes from native while not paused and not live is ignored. Completions
     * that are not from native, or that arrive while paused or live, go on to the seek check.
     */
    private synchronized void seekCompleteHandler(PlaybackSeekComplete seekComplete) {
        if(seekComplete.isFromNative() && !paused && !playerStatePlaybackMetrics.getPlaybackMetrics().isLive()) {
            paused = false;
            return;
        }

        if (seekRequested) {
            // A mismatch means playback has not yet reached the destination clip, so finishing is
            // left to customerEventBusStateChangeHandler.
            if(destinationClipIndex != mediaStartCurrentClip.getClipIndex()) {
                Debug.get().log(getClass().getSimpleName() + ", seek completed, waiting for destination clip, index: " + destinationClipIndex);
                waitingForDestinationClip = true;
            } else {
                fireFinishSeek();
            }
        }
    }

    /**
     * Returns the smil index of the first content, scanning tracks in order, whose half-open range
     * [start, end) holds the destination. Example: with contents [0, 30000) and [30000, 60000),
     * destination 30000 matches the second one. It returns -1 when no content matches.
     */
    private int findDestinationClipIndex(long seekDestination) {
        for(Track track : currentSequence.getTracks()) {
            for(Content content : track.getContents()) {
                if(seekDestination >= content.getStartTime() && seekDestination < content.getEndTime()) {
                    return content.getSmilIndex();
                }
            }
        }
        Debug.get().log(String.format(getClass().getSimpleName() + ", could not find clip index for seek destination %s", seekDestination));
        return -1;
    }

    /**
     * The event itself is not read; the sequencer's current sequence is fetched again.
     */
    private synchronized void contentSequencerContentChangeHandler(final ContentChange event) {
        currentSequence = contentSequencer.getSequence();
    }

    /**
     * Only POST2_PLAYING_CLIP is handled. Ad clips are skipped, so they never count as reaching
     * the destination.
     */
    private synchronized void customerEventBusStateChangeHandler(CustomerEventBusStateChange customerEventBusStateChange) {
        switch (customerEventBusStateChange.getState()) {
            case POST2_PLAYING_CLIP:
                if(customerEventBusStateChange.getClip().isAd()) {
                    break;
                }

                mediaStartCurrentClip = customerEventBusStateChange.getClip();

                // Finishes a seek that completed earlier but was waiting for this clip.
                if(waitingForDestinationClip && destinationClipIndex == mediaStartCurrentClip.getClipIndex()) {
                    fireFinishSeek();
                }
                break;
        }
    }


    /**
     * Not synchronized itself; both callers are synchronized, so it runs under the object's lock.
     * The end is measured at the current playback position in the current content clip, and all
     * three events share that one end value.
     */
    private void fireFinishSeek() {
        seekRequested = false;
        waitingForDestinationClip = false;

        TimeInfoUtil timeInfoUtil =
                new TimeInfoUtil(playerStatePlaybackMetrics,
                        videoKernelPlaybackMetrics,
                        currentContentClip,
                        currentPlaylist,
                        playerStatePlaybackMetrics.getPlaybackMetrics().getCurrentPosition());

        TimeInfo end = timeInfoUtil.getTimeInfo();

        Debug.get().log(getClass().getSimpleName() + ", seek completed, firing event with current clip index " + currentContentClip.getClipIndex());

        stateChangeHandlers.fireEvent(makeFinishSeekEvent(end, SeekStateChange.State.PRE_FINISH_SEEK));
        stateChangeHandlers.fireEvent(makeFinishSeekEvent(end, SeekStateChange.State.FINISH_SEEK));
        stateChangeHandlers.fireEvent(makeFinishSeekEvent(end, SeekStateChange.State.POST_FINISH_SEEK));

        // Cleared only after the events are built, because makeFinishSeekEvent reads start; the
        // next seek then captures a fresh start.
        start = null;
    }

    /**
     * For finish events the current content clip serves both as the SeekInfo destination and as
     * the clip argument.
     */
    private ValueChangeEvent<SeekStateChange> makeFinishSeekEvent(TimeInfo end, SeekStateChange.State eventType) {
        return new ValueChangeEvent<SeekStateChange>(
                new SeekStateChange(
                        eventType,
                        new SeekInfo(start,
                                end,
                                currentContentClip),
                        currentContentClip));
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
     * Runs under the same lock as the handlers, so removal never interleaves with event handling.
     * Emptying the list makes a second call do nothing.
     */
    @Override
    public void destroy() {
        synchronized(this) {
            while(!handlerRegistrations.isEmpty()) {
                handlerRegistrations.remove(0).removeHandler();
            }
        }
    }

    @Override
    public HasValueChangeHandlers<SeekStateChange> getStateChangeHandlers() {
        return stateChangeHandlers;
    }
}
