/*
 * Polls the kernel's player control every half second on a background daemon timer thread. Each
 * poll that finds it playing fires a status event, so listeners get ticks only during playback.
 * Polling starts in the constructor and goes on through pause and resume; only destroy stops it.
 */
package com.calbeto.pdk.player.impl.core;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.player.api.MediaPlayingTimer;
import com.calbeto.pdk.player.api.MediaPlayingTimerStatus;
import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Fires a status every TICK_INTERVAL ms while the video kernel's control reports that it plays.
 * The timer runs on its own thread until destroy().
 */
public class MediaPlayingTimerDefaultImpl implements MediaPlayingTimer, Lifecycle
{
    /**
     * Used both as the first delay and as the period: the first poll comes 500 ms after
     * construction, then one every 500 ms after the previous run ends, since Timer.schedule is
     * fixed-delay.
     */
    private static final long TICK_INTERVAL = 500;

    private final HasValueChangeHandlers<MediaPlayingTimerStatus> statusChangeHandler = new HasValueChangeHandlersTrait<MediaPlayingTimerStatus>();
    /**
     * A daemon thread (the true argument), so a running timer does not keep the process from
     * exiting; listeners are called on this thread, not the caller's.
     */
    private final Timer timer = new Timer("MediaPlayingTimer", true);

    @Inject
    public MediaPlayingTimerDefaultImpl(@Named("videoKernelMediaPlayerControl") final HasMediaPlayerControl videoKernelMediaPlayerControl)
    {
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Checked on every tick, so a paused kernel mutes the events without stopping the
                // timer.
                if(videoKernelMediaPlayerControl.asMediaPlayerControl().isPlaying())
                {
                    statusChangeHandler.fireEvent(new ValueChangeEvent<MediaPlayingTimerStatus>(new MediaPlayingTimerStatus()));
                }
            }
        }, TICK_INTERVAL, TICK_INTERVAL);
    }

    @Override
    public HasValueChangeHandlers<MediaPlayingTimerStatus> getStatusChangeHandler()
    {
        return statusChangeHandler;
    }

    @Override
    public Lifecycle getLifecycle()
    {
        return this;
    }

    @Override
    public void destroy()
    {
        // A cancelled Timer can never schedule again, so this instance stays silent after destroy.
        timer.cancel();
    }

    /**
     * Left empty: polling continues in the background and fires only if the kernel still reports
     * playing.
     */
    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }
}
