/*
 * Gives the player's playback events one handler channel each: errors, prepared, completion,
 * buffering updates, seek completion, info and posted runnables. Nothing in this class fires an
 * event. Whoever holds the object fetches a channel through its getter and calls
 * addValueChangeHandler or fireEvent on it, so listeners and firers meet on the same list. Each
 * channel is a HasValueChangeHandlersTrait, so firing is synchronous and follows registration
 * order.
 */
package com.calbeto.adk.videokernel.impl.core;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackBufferingUpdate;
import com.calbeto.pdk.playback.api.data.PlaybackCompletion;
import com.calbeto.pdk.playback.api.data.PlaybackError;
import com.calbeto.pdk.playback.api.data.PlaybackInfo;
import com.calbeto.pdk.playback.api.data.PlaybackPrepared;
import com.calbeto.pdk.playback.api.data.PlaybackSeekComplete;

/**
 * Holds one listener set per playback event type. Every field is final and created once, so each
 * getter always returns the same instance, and listeners added through it stay attached for the
 * life of this object.
 */
public class HasPlaybackStatusHandlerDefaultImpl implements HasPlaybackStatusHandler
{
    /**
     * Every event type has its own list, so a handler added for errors never sees an event fired
     * on the prepared channel.
     */
    private final HasValueChangeHandlers<PlaybackError> playbackErrorHasValueChangeHandlersTrait = new HasValueChangeHandlersTrait<PlaybackError>();
    private final HasValueChangeHandlers<PlaybackPrepared> playbackPreparedHasValueChangeHandlersTrait = new HasValueChangeHandlersTrait<PlaybackPrepared>();
    private final HasValueChangeHandlers<PlaybackCompletion> playbackCompletionHasValueChangeHandlers = new HasValueChangeHandlersTrait<PlaybackCompletion>();
    private final HasValueChangeHandlers<PlaybackBufferingUpdate> playbackBufferingUpdateHasValueChangeHandlers = new HasValueChangeHandlersTrait<PlaybackBufferingUpdate>();
    private final HasValueChangeHandlers<PlaybackSeekComplete> playbackSeekCompleteHasValueChangeHandlers = new HasValueChangeHandlersTrait<PlaybackSeekComplete>();
    private final HasValueChangeHandlers<PlaybackInfo> playbackInfoHasValueChangeHandlers = new HasValueChangeHandlersTrait<PlaybackInfo>();
    /**
     * The posted-runnable channel is held like the event channels so that callers can register on
     * it through getPostedRunnableHandler().
     */
    private final HasValueChangeHandlers<Runnable> postedRunnableHandler = new HasValueChangeHandlersTrait<Runnable>();

    @Override
    public HasValueChangeHandlers<PlaybackError> getOnErrorHandler()
    {
        // Returns the field itself, not a wrapper, so handlers added through the result are
        // exactly the ones a later fireEvent on it reaches.
        return playbackErrorHasValueChangeHandlersTrait;
    }

    @Override
    public HasValueChangeHandlers<PlaybackPrepared> getOnPreparedHandler()
    {
        return playbackPreparedHasValueChangeHandlersTrait;
    }

    @Override
    public HasValueChangeHandlers<PlaybackCompletion> getOnCompletionHandler()
    {
        return playbackCompletionHasValueChangeHandlers;
    }

    @Override
    public HasValueChangeHandlers<PlaybackBufferingUpdate> getOnBufferingUpdateHandler()
    {
        return playbackBufferingUpdateHasValueChangeHandlers;
    }

    @Override
    public HasValueChangeHandlers<PlaybackSeekComplete> getOnSeekCompleteHandler()
    {
        return playbackSeekCompleteHasValueChangeHandlers;
    }

    @Override
    public HasValueChangeHandlers<PlaybackInfo> getOnInfoHandler()
    {
        return playbackInfoHasValueChangeHandlers;
    }

    /**
     * Runnables arrive as the values of value change events, like the other channels; the channel
     * itself never runs them, so running them is left to its handlers.
     */
    @Override
    public HasValueChangeHandlers<Runnable> getPostedRunnableHandler()
    {
        return postedRunnableHandler;
    }
}
