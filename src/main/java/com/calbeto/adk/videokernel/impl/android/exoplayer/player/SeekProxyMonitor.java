package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.widget.MediaController;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackSeekComplete;
import com.calbeto.util.log.debug.Debug;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/*
The seek monitor's job is to watch the video player to see if the position it reports is about where the seek
function requested it go. When it is close, we fire an on seek complete message back to the proper handler and
switch to post seek mode. In post seek mode we wait around until the current position is past the seek position
and then respond back that we are not currently seeking, after which the monitor shuts itself down.
 */
public class SeekProxyMonitor implements Lifecycle {

    /**
     * A single thread runs the monitor, so control.getCurrentPosition is called off the caller's
     * thread.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> monitorHandle;
    private Runnable monitorTask;
    private MediaController.MediaPlayerControl control;
    private enum SeekState {
        NOT_SEEKING,
        SEEKING,
        POST_SEEK
    }

    private int seekPosition;
    /**
     * state is volatile because the monitor thread and callers both read and write it.
     * seekPosition is not volatile.
     */
    private volatile SeekState state;

    public SeekProxyMonitor(final HasPlaybackStatusHandler hasPlaybackStatusHandler) {
        seekPosition = -1;
        state = SeekState.NOT_SEEKING;
        monitorTask = new Runnable() {
            @Override
            public void run() {
                // setControl must be called before any seek starts the monitor. This runs every
                // 100 ms.
                int position = control.getCurrentPosition();
                if(state == SeekState.SEEKING) {
                    final int target = seekPosition;
                    // Within 800 ms on either side counts as arrived. For a seek to 10000, a
                    // position of 9300 qualifies and 9100 does not.
                    if(Math.abs(position - target) < 800) {
                        String message = String.format("Switching to post seek, position %s is close to seek location %s", position, seekPosition);
                        log(message, state);
                        // Seek complete fires twice per seek: true on arrival, then false once the
                        // position passes the seek point.
                        hasPlaybackStatusHandler.getOnSeekCompleteHandler().fireEvent(new ValueChangeEvent<PlaybackSeekComplete>(new PlaybackSeekComplete(true)));
                        // The state moves on only if no new seek started meanwhile.
                        synchronized (SeekProxyMonitor.this) {
                            if (state == SeekState.SEEKING && seekPosition == target) {
                                state = SeekState.POST_SEEK;
                            }
                        }
                    }
                } else if (state == SeekState.POST_SEEK) {
                    // The comparison is strict, so a player holding exactly at the seek point
                    // stays in POST_SEEK and keeps polling.
                    if(position > seekPosition) {
                        String message = String.format("Switching to not seeking, position %s is greater than seek location %s", position, seekPosition);
                        log(message, state);
                        hasPlaybackStatusHandler.getOnSeekCompleteHandler().fireEvent(new ValueChangeEvent<PlaybackSeekComplete>(new PlaybackSeekComplete(false)));
                        synchronized (SeekProxyMonitor.this) {
                            if (state == SeekState.POST_SEEK) {
                                state = SeekState.NOT_SEEKING;
                                seekPosition = -1;
                            }
                        }
                    }
                } else {
                    log("Nice stopping monitor", state);
                    // In NOT_SEEKING the task cancels its own schedule, unless a new seek has
                    // started and rescheduled it. Passing false lets the current run finish.
                    synchronized (SeekProxyMonitor.this) {
                        if (state == SeekState.NOT_SEEKING) {
                            monitorHandle.cancel(false);
                        }
                    }
                }
            }
        };
    }

    public void setControl(MediaController.MediaPlayerControl control) {
        this.control = control;
    }
    public void seekTo(int position) {
        log("SeekTo", state);
        control.seekTo(position);
        initSeek(position);
    }

    public synchronized void initSeek(int position) {
        log("initSeek", state);
        seekPosition = position;
        state = SeekState.SEEKING;

        startMonitor();
    }

    /**
     * While SEEKING or POST_SEEK, this reports the requested position, not the player's. It
     * returns -1 when no control is set.
     */
    public int getCurrentPosition() {
        int retVal = -1;
        if(state == SeekState.NOT_SEEKING) {
            if(control != null) {
                retVal = control.getCurrentPosition();
            } else {
                return retVal;
            }
        } else {
            retVal = seekPosition;
        }
        log("getCurrentPosition returning " + retVal, state);
        return  retVal;
    }

    public synchronized void reset() {
        log("reset", state);
        seekPosition = -1;
        state = SeekState.NOT_SEEKING;

        stopMonitor();
    }

    private void startMonitor() {
        log("startMonitor", state);
        // Any earlier schedule is cancelled first, so at most one monitor task is active.
        stopMonitor();
        monitorHandle = scheduler.scheduleAtFixedRate(monitorTask, 0, 100, TimeUnit.MILLISECONDS);
    }

    private void stopMonitor() {
        if(monitorHandle != null) {
            log("Force stopping monitor", state);
            // Passing true interrupts a tick that is already running.
            monitorHandle.cancel(true);
        } else {
            log("Skipping stop monitor", state);
        }
    }

    private void log(String message, SeekState state) {
        Debug.get().info(message + " with state " + state, getClass().getSimpleName());
    }

    // --- life cycle interface ---

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void destroy() {
        stopMonitor();
        scheduler.shutdown();
        // Allow 60 seconds for task completion
        try {
            // Waits up to 60 seconds before forcing shutdown. The instance cannot be reused
            // afterwards, because the scheduler is shut down and monitorTask is null.
            if(!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduler.shutdownNow();
        }
        monitorTask = null;
    }
    // --- end life cycle ---

}
