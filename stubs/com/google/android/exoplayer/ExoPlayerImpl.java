// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.ExoPlayerImpl: the engine behind
// ExoPlayer.Factory. It decodes nothing; the position follows the wall clock while playing.
package com.google.android.exoplayer;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The engine. Every state change is decided under this object's lock and reported to the
 * listeners from the engine thread, so a listener may call back into the engine.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private static final long TICK_MS = 20;

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final ScheduledExecutorService thread;
    private final int[] selectedTracks;

    private TrackRenderer[] renderers = new TrackRenderer[0];
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    /** The position at clockMs; clockMs is -1 while the position stands still. */
    private long positionMs;
    private long clockMs = -1;
    /** Incremented by each prepare, stop and release, so that a stale preparation is dropped. */
    private int generation;
    private boolean released;

    ExoPlayerImpl(int rendererCount) {
        selectedTracks = new int[rendererCount];
        thread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread t = new Thread(runnable, "ExoPlayerImpl");
                t.setDaemon(true);
                return t;
            }
        });
        thread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void prepare(TrackRenderer... renderers) {
        if (released) {
            return;
        }
        this.renderers = renderers;
        final int preparation = ++generation;
        settle();
        durationMs = UNKNOWN_TIME;
        setState(STATE_PREPARING);
        final TrackRenderer[] toPrepare = renderers;
        thread.execute(new Runnable() {
            @Override
            public void run() {
                load(preparation, toPrepare);
            }
        });
    }

    private void load(int preparation, TrackRenderer[] toPrepare) {
        long duration = UNKNOWN_TIME;
        Exception failure = null;
        try {
            Map<SampleSource, Boolean> prepared = new IdentityHashMap<SampleSource, Boolean>();
            for (TrackRenderer renderer : toPrepare) {
                if (renderer == null) {
                    continue;
                }
                SampleSource source = renderer.getSource();
                if (!prepared.containsKey(source)) {
                    source.prepare();
                    prepared.put(source, Boolean.TRUE);
                }
                renderer.onSourcePrepared();
                for (int i = 0; i < renderer.getTrackCount(); i++) {
                    long trackDurationUs = renderer.getFormat(i).durationUs;
                    if (trackDurationUs >= 0 && trackDurationUs / 1000 > duration) {
                        duration = trackDurationUs / 1000;
                    }
                }
            }
        } catch (Exception e) {
            failure = e;
        }
        synchronized (this) {
            if (released || preparation != generation) {
                return;
            }
            if (failure != null) {
                setState(STATE_IDLE);
                final ExoPlaybackException error = new ExoPlaybackException(failure);
                dispatch(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener listener : listeners) {
                            listener.onPlayerError(error);
                        }
                    }
                });
                return;
            }
            durationMs = duration;
            if (durationMs != UNKNOWN_TIME && positionMs > durationMs) {
                positionMs = durationMs;
            }
            setState(STATE_READY);
            settle();
        }
    }

    /**
     * Playback ends once the wall-clock position reaches a known duration, unlike ExoPlayer, which
     * ends when every renderer reports that it has ended; with an unknown duration this stub never
     * ends.
     */
    private synchronized void tick() {
        if (state == STATE_READY && playWhenReady && durationMs != UNKNOWN_TIME && getCurrentPosition() >= durationMs) {
            positionMs = durationMs;
            clockMs = -1;
            setState(STATE_ENDED);
        }
    }

    @Override
    public synchronized int getTrackCount(int rendererIndex) {
        if (rendererIndex >= renderers.length || renderers[rendererIndex] == null) {
            return 0;
        }
        return renderers[rendererIndex].getTrackCount();
    }

    @Override
    public synchronized MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return renderers[rendererIndex].getFormat(trackIndex);
    }

    @Override
    public synchronized void setSelectedTrack(int rendererIndex, int trackIndex) {
        // The index is only stored and nothing here reads it back, unlike ExoPlayer, which enables
        // that renderer again with the chosen track.
        selectedTracks[rendererIndex] = trackIndex;
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        settle();
        this.playWhenReady = playWhenReady;
        settle();
        report();
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        if (durationMs != UNKNOWN_TIME && this.positionMs > durationMs) {
            this.positionMs = durationMs;
        }
        clockMs = -1;
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        }
        settle();
    }

    @Override
    public synchronized void stop() {
        generation++;
        settle();
        clockMs = -1;
        setState(STATE_IDLE);
    }

    @Override
    public synchronized void release() {
        released = true;
        generation++;
        clockMs = -1;
        state = STATE_IDLE;
        listeners.clear();
        thread.shutdown();
    }

    @Override
    public synchronized int getPlaybackState() {
        return state;
    }

    @Override
    public synchronized long getDuration() {
        return durationMs;
    }

    /**
     * The position is derived from the wall clock since clockMs, unlike ExoPlayer, which takes it
     * from the renderers' media clock.
     */
    @Override
    public synchronized long getCurrentPosition() {
        long position = positionMs;
        if (clockMs >= 0) {
            position += System.currentTimeMillis() - clockMs;
        }
        if (durationMs != UNKNOWN_TIME && position > durationMs) {
            position = durationMs;
        }
        return position;
    }

    @Override
    public synchronized int getBufferedPercentage() {
        // The value is a fixed 100 once the player is ready or ended and 0 otherwise, unlike
        // ExoPlayer, which derives it from the buffered position and the duration.
        return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
    }

    /** Fixes the position at now, and restarts the clock when the position should advance. */
    private void settle() {
        positionMs = getCurrentPosition();
        clockMs = (state == STATE_READY && playWhenReady) ? System.currentTimeMillis() : -1;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        report();
    }

    private void report() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        dispatch(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
                }
            }
        });
    }

    private void dispatch(Runnable runnable) {
        if (!released) {
            thread.execute(runnable);
        }
    }
}
