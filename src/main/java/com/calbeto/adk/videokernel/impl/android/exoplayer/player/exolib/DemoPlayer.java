/*
 * Owns one ExoPlayer and turns its callbacks into a smaller API: any number of Listeners, plus one
 * each of caption, info and internal-error listener. prepare() hands control to the
 * RendererBuilder, which must call back onRenderers or onRenderersError. Those callbacks move the
 * renderer-building state and, on success, prepare the engine. Reports are deduplicated, so
 * listeners hear a (playWhenReady, state) pair only when it differs from the last one reported.
 * After release() the engine is released, and nothing here creates a new one.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib;

import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer: a {@link RendererBuilder} builds its renderers on prepare(), and the state
 * reported to the listeners is PREPARING while they are built. Errors of the renderer building
 * reach {@link Listener#onError} as they are; playback errors arrive wrapped in an
 * ExoPlaybackException whose cause is the failure.
 */
public class DemoPlayer implements ExoPlayer.Listener {

    /**
     * Builds the renderers of one media and hands them to {@link #onRenderers} or the failure to
     * {@link #onRenderersError}.
     */
    public interface RendererBuilder {
        void buildRenderers(DemoPlayer player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    /**
     * Told the duration once the media is ready.
     */
    public interface InfoListener {
        void onMediaReady(long durationMs);
    }

    /**
     * Told the failures of the renderer building and of playback.
     */
    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);

        void onPlaybackError(Exception e);
    }

    public static final int STATE_IDLE = ExoPlayer.STATE_IDLE;
    public static final int STATE_PREPARING = ExoPlayer.STATE_PREPARING;
    public static final int STATE_BUFFERING = ExoPlayer.STATE_BUFFERING;
    public static final int STATE_READY = ExoPlayer.STATE_READY;
    public static final int STATE_ENDED = ExoPlayer.STATE_ENDED;

    /**
     * The engine is created with this many renderer slots, and the builders fill their arrays by
     * the TYPE indexes below.
     */
    public static final int RENDERER_COUNT = 3;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    /**
     * Tracks the renderer building separately from the engine's own state, so that
     * getPlaybackState can report PREPARING while the builder runs.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    /**
     * Copy-on-write, so a listener can be added while another thread is iterating the list to
     * notify.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private int rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    /**
     * Starts as IDLE and false, so a first report of exactly that pair is skipped.
     */
    private int lastReportedPlaybackState = STATE_IDLE;
    private boolean lastReportedPlayWhenReady;
    private Surface surface;

    private CaptionListener captionListener;
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
        // PlayerControl adapts the engine to MediaPlayerControl. getPlayerControl returns this
        // same instance every time.
        playerControl = new PlayerControl(player);
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /**
     * Nothing is drawn, so the surface is only kept.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public int getTrackCount(int type) {
        return player.getTrackCount(type);
    }

    public MediaFormat getTrackFormat(int type, int index) {
        return player.getTrackFormat(type, index);
    }

    public void setSelectedTrack(int type, int index) {
        player.setSelectedTrack(type, index);
    }

    /**
     * The format of the video being played. The engine reports no stream variants, so none is
     * known and callers fall back to the track format.
     */
    public Format getFormat() {
        return null;
    }

    /**
     * May be called again, also from a listener, to load the media anew.
     */
    public void prepare() {
        // Preparing again after a successful build stops the engine before new renderers are
        // built.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            player.stop();
        }
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        // Reported before the builder runs, so listeners see PREPARING even when the builder calls
        // back synchronously.
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    void onRenderers(TrackRenderer[] renderers) {
        // Set before the engine prepares. Until the engine leaves IDLE, getPlaybackState keeps
        // reading this as PREPARING.
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
        player.prepare(renderers);
    }

    void onRenderersError(Exception e) {
        // The internal listener hears first, then every Listener. Only then does the state drop
        // back to IDLE and get reported.
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        maybeReportPlayerState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        // Back to IDLE, so getPlaybackState no longer reports PREPARING after release.
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        surface = null;
        player.release();
    }

    /**
     * For example, while building it returns PREPARING whatever the engine says. Once built, an
     * IDLE engine still gives PREPARING, while BUFFERING, READY and ENDED pass through.
     */
    private int getPlaybackState() {
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return STATE_PREPARING;
        }
        int playerState = player.getPlaybackState();
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT && playerState == STATE_IDLE) {
            // The engine reports IDLE until its own preparation starts.
            return STATE_PREPARING;
        }
        return playerState;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Compared with the last reported state, so the info fires on each entry into READY. A
        // READY, BUFFERING, READY cycle fires it twice.
        if (state == STATE_READY && lastReportedPlaybackState != STATE_READY && infoListener != null) {
            infoListener.onMediaReady(player.getDuration());
        }
        maybeReportPlayerState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        // Reset so that a later prepare skips the engine stop. Unlike onRenderersError, this
        // method reports no state.
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        if (internalErrorListener != null) {
            internalErrorListener.onPlaybackError(exception);
        }
        for (Listener listener : listeners) {
            listener.onError(exception);
        }
    }

    /**
     * Public so that a new video size can be pushed to every listener from outside.
     */
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    private void maybeReportPlayerState() {
        // Both values are read before taking the lock, so the engine is never queried while the
        // lock is held.
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        // Both the caller's thread and the engine thread report; each change is reported once.
        synchronized (this) {
            // Only the compare-and-store is locked. Listeners run unlocked, so a slow listener
            // never holds up the other thread's check.
            if (lastReportedPlayWhenReady == playWhenReady && lastReportedPlaybackState == playbackState) {
                return;
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }
}
