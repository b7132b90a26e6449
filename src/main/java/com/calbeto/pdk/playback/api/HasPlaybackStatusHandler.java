/*
 * Each getter returns one typed value-change channel for a kind of playback event. A listener
 * registers on the channel for the event it wants and receives that event's data object, so
 * different events never share a handler.
 */
package com.calbeto.pdk.playback.api;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.pdk.playback.api.data.PlaybackBufferingUpdate;
import com.calbeto.pdk.playback.api.data.PlaybackCompletion;
import com.calbeto.pdk.playback.api.data.PlaybackError;
import com.calbeto.pdk.playback.api.data.PlaybackInfo;
import com.calbeto.pdk.playback.api.data.PlaybackPrepared;
import com.calbeto.pdk.playback.api.data.PlaybackSeekComplete;

/**
 * The playback event channels of a video kernel, one per event type.
 */
public interface HasPlaybackStatusHandler
{
    HasValueChangeHandlers<PlaybackError> getOnErrorHandler();

    HasValueChangeHandlers<PlaybackPrepared> getOnPreparedHandler();

    HasValueChangeHandlers<PlaybackCompletion> getOnCompletionHandler();

    HasValueChangeHandlers<PlaybackBufferingUpdate> getOnBufferingUpdateHandler();

    /**
     * Events on this channel carry a fromNative flag telling a kernel-made seek apart from one
     * that playback moved past.
     */
    HasValueChangeHandlers<PlaybackSeekComplete> getOnSeekCompleteHandler();

    HasValueChangeHandlers<PlaybackInfo> getOnInfoHandler();

    /**
     * This channel carries Runnable values rather than event data.
     */
    HasValueChangeHandlers<Runnable> getPostedRunnableHandler();
}
