/*
 * Simulates a media player whose position advances with wall-clock time instead of decoding media.
 * A periodic caller invokes update(), which moves the position forward while playing, stops at the
 * duration, finishes pending seeks after seekTime milliseconds, fires completion events and pushes
 * the position and state to the view. start, pause, seekTo, load and unload change the same fields
 * under this object's lock. After destroy(), every guarded method returns early or a neutral
 * value. The position only advances once setDuration has supplied a positive duration.
 */
package com.calbeto.adk.videokernel.impl.debug.perfect;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.MediaController;

import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.playback.api.data.PlaybackCompletion;
import com.calbeto.pdk.playback.api.data.PlaybackInfo;
import com.calbeto.pdk.playback.api.data.PlaybackSeekComplete;
import com.calbeto.pdk.player.control.api.LiveMediaPlayerControl;
import com.calbeto.util.log.debug.Debug;

public class MediaPlayerControlPerfectImpl implements MediaController.MediaPlayerControl, LiveMediaPlayerControl
{
    private enum State {
        PLAYING,
        PAUSING
    }
    /**
     * Every change goes through setState so the view's label follows it.
     */
    private State state;

    private final PerfectVideoImplementationView view;
    private final HasPlaybackStatusHandlerDefaultImpl playbackStatusHandler;

    private final long seekTime;
    private final long loadTime;

    /**
     * Position and duration are in milliseconds; -1 means unknown or unloaded.
     */
    private int position = -1;
    private int duration = -1;
    private long lastUpdateTime = -1;

    /**
     * Time of the pending seek or load; while it is not -1, advance() does not move the position.
     */
    private long seekRequestTime = -1;
    /**
     * Time of the last start(); the next advance() reads it and then clears it.
     */
    private long startTime = -1;

    private boolean destroyed = false;

    synchronized public void destroy()
    {
        // The flag is never cleared, so a destroyed object cannot be reused.
        destroyed = true;
    }

    @Override
    public boolean isLive()
    {
        return false;
    }

    public MediaPlayerControlPerfectImpl(PerfectVideoImplementationView view, HasPlaybackStatusHandlerDefaultImpl playbackStatusHandler, long seekTime, long loadTime)
    {
        state = State.PAUSING;

        this.view = view;
        this.playbackStatusHandler = playbackStatusHandler;

        this.seekTime = seekTime;
        this.loadTime = loadTime;
    }

    @Override
    synchronized public void start()
    {
        Debug.get().log("MediaPlayerControlPerfectImpl, start");
        if(destroyed)
        {
            return;
        }

        startTime = System.currentTimeMillis();
        setState(State.PLAYING);
        // The PLAYING event carries the current duration, which stays -1 until setDuration runs.
        playbackStatusHandler.getOnInfoHandler().fireEvent(new ValueChangeEvent<PlaybackInfo>(new PlaybackInfo(getDuration(), PlaybackInfo.PlaybackState.PLAYING)));
    }

    @Override
    synchronized public void pause()
    {
        if(destroyed)
        {
            return;
        }

        Debug.get().log("MediaPlayerControlPerfectImpl, pause");
        setState(State.PAUSING);
        playbackStatusHandler.getOnInfoHandler().fireEvent(new ValueChangeEvent<PlaybackInfo>(new PlaybackInfo(getDuration(), PlaybackInfo.PlaybackState.PAUSING)));
    }

    @Override
    synchronized public int getDuration()
    {
        if(destroyed)
        {
            return -1;
        }

        return duration;
    }

    @Override
    synchronized public int getCurrentPosition()
    {
        if(destroyed)
        {
            return -1;
        }

        // Clamps the reported position to the duration. For example, position 10500 with duration
        // 10000 reports 10000. With duration -1 after a load, it reports -1 whatever the offset.
        return (position < duration ? position : duration);
    }

    @Override
    synchronized public void seekTo(int pos)
    {
        if(destroyed)
        {
            return;
        }

        Debug.get().log("MediaPlayerControlPerfectImpl, seekTo: " + pos);
        position = pos;
        seekRequestTime = System.currentTimeMillis();
        // A paused seek completes at once with a true flag, and re-applying the state resets the
        // view label. seekRequestTime stays set, so after start() the next advance() with seekTime
        // elapsed still reports a completion before the position moves. While playing, the view
        // shows SEEKING until advance() sees seekTime elapse.
        if(state == State.PAUSING)
        {
            playbackStatusHandler.getOnSeekCompleteHandler().fireEvent(new ValueChangeEvent<PlaybackSeekComplete>(new PlaybackSeekComplete(true)));
            setState(state);
        }
        else
        {
            view.setState(PerfectVideoImplementationView.State.SEEKING);
        }
    }

    @Override
    synchronized public boolean isPlaying()
    {
        if(destroyed)
        {
            return false;
        }

        return state == State.PLAYING;
    }

    @Override
    synchronized public int getBufferPercentage()
    {
        if(destroyed)
        {
            return 0;
        }

        // Nothing is buffered in the simulation, so it reports full buffering unless destroyed.
        return 100;
    }

    @Override
    synchronized public boolean canPause()
    {
        if(destroyed)
        {
            return false;
        }

        return true;
    }

    @Override
    synchronized public boolean canSeekBackward()
    {
        if(destroyed)
        {
            return false;
        }

        return true;
    }

    @Override
    synchronized public boolean canSeekForward()
    {
        if(destroyed)
        {
            return false;
        }

        return true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int getAudioSessionId()
    {
        // Not synchronized and not gated by destroyed.
        return 0;
    }

    synchronized public void load(int offset)
    {
        Debug.get().log("MediaPlayerControlPerfectImpl, load, offset: " + offset);
        if(destroyed)
        {
            return;
        }

        // Clearing duration halts advancement until setDuration supplies a positive value.
        // Clearing lastUpdateTime makes the next tick's delta start from zero.
        duration = -1;
        position = offset;
        lastUpdateTime = -1;
        // A load is a seek to its offset, so update() reports a seek completion for it.
        seekRequestTime = System.currentTimeMillis();
        setState(State.PAUSING);
    }

    synchronized public void unload()
    {
        if(destroyed)
        {
            return;
        }

        // Unlike load, this leaves seekRequestTime and lastUpdateTime unchanged.
        position = -1;
        duration = -1;
        setState(State.PAUSING);
    }

    synchronized public void setDuration(long expectedMediaDuration)
    {
        // Ignores destroyed. The cast keeps the low 32 bits, so durations above Integer.MAX_VALUE
        // milliseconds wrap.
        duration = (int) expectedMediaDuration;
    }

    /**
     * Completion and seek completion fire after the lock is released, so a listener that waits
     * for another lock never holds up a thread that waits for this one.
     */
    public void update()
    {
        boolean[] completions = advance();
        if(completions[0])
        {
            playbackStatusHandler.getOnCompletionHandler().fireEvent(new ValueChangeEvent<PlaybackCompletion>(new PlaybackCompletion()));
        }
        if(completions[1])
        {
            playbackStatusHandler.getOnSeekCompleteHandler().fireEvent(new ValueChangeEvent<PlaybackSeekComplete>(new PlaybackSeekComplete(false)));
        }
    }

    /**
     * Returns whether the media reached its end and whether a seek completed.
     */
    synchronized private boolean[] advance()
    {
        // Index 0 is end of media and index 1 is seek completion; a destroyed object returns both
        // false.
        boolean[] completions = new boolean[2];
        if(destroyed)
        {
            return completions;
        }

        long now = System.currentTimeMillis();

        // The first update after load has no previous tick, which gives a delta of 0. The fallback
        // below then uses the time since start(). startTime is cleared on every update, so the
        // fallback serves only the first one after start().
        long delta = (lastUpdateTime < 0 ? 0 : (now - lastUpdateTime));
        if(delta < 1)                                   //if called too quickly...
        {
            delta = (startTime < 0 ? 0 : (now - startTime)); //use time since start as delta
        }
        startTime = -1;
        lastUpdateTime = now;

        // The position moves only while playing, with no pending seek or load and a known positive
        // duration.
        if(state == State.PLAYING && seekRequestTime == -1 && duration > 0)
        {
            // With a 42 ms tick and duration 10000, position 9980 gives 10022, so the position
            // snaps to 10000 and playback pauses. Position 9958 gives exactly 10000, which is not
            // greater, so it is added and the end is reported on the next tick.
            if(position + delta > duration)             //reached end of media...
            {
                Debug.get().log("MediaPlayerControlPerfectImpl, update, position " + position + " reached end of media at: " + duration);

                position = duration;
                completions[0] = true;
                setState(State.PAUSING);
            }
            else                                        //else, still playing media...
            {
                position += delta;
            }
        }

        // A pending seek finishes once seekTime ms have passed, but only while playing. When
        // paused, the request stays pending and the state is re-applied to the view each tick.
        if(seekRequestTime > -1 && now - seekRequestTime >= seekTime)
        {
            if(state == State.PLAYING)
            {
                completions[1] = true;
                seekRequestTime = -1;
            }
            setState(state);
        }

        Debug.get().log("MediaPlayerControlPerfectImpl, update, currentPosition: " + position + ", duration: " + duration);
        // The view gets the clamped position, so its percentage does not exceed 100 for a positive
        // duration.
        view.update(getCurrentPosition(), duration);
        return completions;
    }

    /**
     * Callers hold the lock or run in the constructor; the view posts the label change to its own
     * thread.
     */
    private void setState(State state)
    {
        this.state = state;
        switch(state)
        {
           case PLAYING:
               view.setState(PerfectVideoImplementationView.State.PLAYING);
               break;

           case PAUSING:
               view.setState(PerfectVideoImplementationView.State.PAUSING);
               break;

           default:
               break;
        }
    }
}
