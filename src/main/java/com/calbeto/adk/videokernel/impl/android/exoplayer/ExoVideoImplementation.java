/*
 * Implements the video kernel on DemoPlayer and serves as its own CanShowVideo, Lifecycle,
 * TimerUpdater and RawMetrics. It hands out the control wrapper and the status handler for the
 * other roles. The helpers built in the field initialisers and the constructor live as long as
 * this object. The DemoPlayer is replaced on each loadMedia and released on unload or destroy.
 * Player swaps and reads of demoPlayer happen under this object's lock, and the prepared or error
 * event is fired only after the lock is released.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.google.android.exoplayer.text.SubtitleLayout;
import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.videokernel.api.CanShowVideo;
import com.calbeto.adk.videokernel.api.RawMetrics;
import com.calbeto.adk.videokernel.api.TimerUpdater;
import com.calbeto.adk.videokernel.api.VideoImplementation;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.DemoPlayerBuilder;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.ExoPauseNormalizer;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.OnLayoutChangeListenerDefaultImpl;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.RendererBuilderFactory;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.SeekProxyMonitor;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.TextTracksCuesHandler;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.DrmService;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.HasDrmService;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.visibility.DemoPlayerListener;
import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackError;
import com.calbeto.pdk.playback.api.data.PlaybackPrepared;
import com.calbeto.pdk.player.control.api.LiveMediaPlayerControl;
import com.calbeto.pdk.smil.api.shared.data.TextTrack;
import com.calbeto.util.log.debug.Debug;

import java.net.URL;


/**
 * The default video kernel, on ExoPlayer. Each load builds a new player through DemoPlayerBuilder
 * at the given offset, paused until its control is started. Its view (a surface with the
 * subtitles over it) is not added to the player view here; getView() hands it out for that.
 */
public class ExoVideoImplementation implements VideoImplementation, CanShowVideo, Lifecycle, TimerUpdater, RawMetrics
{
    /**
     * Both flags go unchanged to every makeDemoPlayer call, so no load starts playing or starts
     * muted on its own.
     */
    private static final boolean AUTO_PLAY = false;
    private static final boolean START_MUTED = false;

    private final FrameLayout view;
    private final HasPlaybackStatusHandlerDefaultImpl playbackStatusHandler = new HasPlaybackStatusHandlerDefaultImpl();
    /**
     * Field initialisers run in textual order, so the status handler exists before the monitor,
     * and the monitor and normalizer exist before the wrapper that joins them.
     */
    private final SeekProxyMonitor seekProxyMonitor = new SeekProxyMonitor(playbackStatusHandler);
    private final ExoPauseNormalizer pauseNormalizer = new ExoPauseNormalizer();
    private final ExoMediaPlayerControlWrapper playerControlWrapper = new ExoMediaPlayerControlWrapper(seekProxyMonitor, pauseNormalizer);
    private final DemoPlayerListener demoPlayerListener = new DemoPlayerListener();
    private final TextTracksCuesHandler textTracksCuesHandler;
    private final OnLayoutChangeListenerDefaultImpl onLayoutChangeListener;
    private final DemoPlayerBuilder demoPlayerBuilder;

    /**
     * Volatile because setDrmService may be called on any thread while a load reads this field
     * through the factory's lookup.
     */
    private volatile HasDrmService hasDrmService;
    /**
     * Guarded by this object's lock. It is null before the first load, after unload, and after a
     * build that returned no player.
     */
    private DemoPlayer demoPlayer;

    public ExoVideoImplementation(ViewGroup player)
    {
        Context context = player.getContext();
        view = new FrameLayout(context);
        SurfaceView surfaceView = new SurfaceView(context);
        SubtitleLayout subtitleLayout = new SubtitleLayout(context);
        // The subtitle layout is added second, so it is drawn over the surface. Both fill the
        // frame.
        view.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view.addView(subtitleLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The factory asks for the DRM service on each DASH load, so a later setDrmService counts.
        RendererBuilderFactory rendererBuilderFactory = new RendererBuilderFactory(context, new HasDrmService()
        {
            @Override
            public DrmService getDrmService()
            {
                // Read once into a local so that a concurrent setDrmService cannot make it null
                // between the check and the call.
                HasDrmService current = hasDrmService;
                return current == null ? null : current.getDrmService();
            }
        });
        textTracksCuesHandler = new TextTracksCuesHandler(subtitleLayout, view);
        // The builder keeps the surface holder, the control wrapper, the status handler and the
        // cues handler, and these are shared by every player it makes.
        demoPlayerBuilder = new DemoPlayerBuilder(rendererBuilderFactory, surfaceView.getHolder(), playerControlWrapper, playbackStatusHandler, textTracksCuesHandler);

        onLayoutChangeListener = new OnLayoutChangeListenerDefaultImpl(null);
        onLayoutChangeListener.setDemoPlayerListener(demoPlayerListener);
        // The layout listener is registered only once. Each load only points it at the new player.
        view.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    @Override
    public void loadMedia(URL mediaURI, String mimeType)
    {
        // A load without an offset starts at zero.
        loadMedia(mediaURI, 0, mimeType);
    }

    @Override
    public void loadMedia(URL mediaURI, int offset, String mimeType)
    {
        Debug.get().log("ExoVideoImplementation, loadMedia: " + mediaURI + ", offset: " + offset + ", mimeType: " + mimeType);
        DemoPlayer newPlayer;
        // Release, reset and build run under the lock, so getTextTracks, getCurrentPosition and
        // unload never see a half-swapped player.
        synchronized(this)
        {
            // The old player is released before the new one is built, so this object never holds
            // two players at once.
            releasePlayer();
            seekProxyMonitor.reset();
            newPlayer = demoPlayerBuilder.makeDemoPlayer(mediaURI.toString(), mimeType, offset, AUTO_PLAY, START_MUTED);
            if(newPlayer != null)
            {
                demoPlayer = newPlayer;
                onLayoutChangeListener.setPlayer(newPlayer);
                textTracksCuesHandler.setPlayer(newPlayer);
                newPlayer.addListener(demoPlayerListener);
                // The normalizer is told of the load only once a player exists. unload calls the
                // same method.
                pauseNormalizer.load();
            }
        }

        // Events fire after the lock is released, so other threads waiting on this object are not
        // held up while handlers run.
        if(newPlayer == null)
        {
            Debug.get().error("ExoVideoImplementation, loadMedia, no player could be built for " + mediaURI);
            // A failed build leaves no player. Listeners get an error instead of prepared, and
            // another loadMedia can still be tried.
            playbackStatusHandler.getOnErrorHandler().fireEvent(new ValueChangeEvent<PlaybackError>(new PlaybackError(0, 0)));
            return;
        }
        // Fired right after a successful build, not when the engine later reports a ready state.
        playbackStatusHandler.getOnPreparedHandler().fireEvent(new ValueChangeEvent<PlaybackPrepared>(new PlaybackPrepared()));
    }

    /**
     * Clears the wrapper's control, so controller calls become no-ops until the next loadMedia,
     * which needs no other setup.
     */
    @Override
    public synchronized void unload()
    {
        releasePlayer();
        seekProxyMonitor.reset();
        playerControlWrapper.setMediaPlayerControl(null);
        pauseNormalizer.load();
    }

    /**
     * Callers hold the lock.
     */
    private void releasePlayer()
    {
        // Does nothing when no player is loaded, so load, unload and destroy can call it in any
        // state.
        if(demoPlayer != null)
        {
            demoPlayer.release();
            demoPlayer = null;
            onLayoutChangeListener.setPlayer(null);
        }
    }

    @Override
    public CanShowVideo asCanShowVideo()
    {
        return this;
    }

    @Override
    public Lifecycle getLifecycle()
    {
        return this;
    }

    @Override
    public MediaController.MediaPlayerControl asMediaPlayerControl()
    {
        return playerControlWrapper;
    }

    @Override
    public LiveMediaPlayerControl asLiveMediaPlayerControl()
    {
        return playerControlWrapper;
    }

    @Override
    public RawMetrics asRawMetrics()
    {
        return this;
    }

    @Override
    public TimerUpdater asTimerUpdater()
    {
        return this;
    }

    @Override
    public View getView()
    {
        return view;
    }

    @Override
    public HasPlaybackStatusHandler asPlaybackStatusHandler()
    {
        return playbackStatusHandler;
    }

    @Override
    public void setDrmService(HasDrmService hasDrmService)
    {
        this.hasDrmService = hasDrmService;
    }

    @Override
    public synchronized TextTrack[] getTextTracks()
    {
        // With no player the array is empty. Otherwise it holds one fresh TextTrack for each text
        // track the engine reports.
        int count = demoPlayer == null ? 0 : demoPlayer.getTrackCount(DemoPlayer.TYPE_TEXT);
        TextTrack[] textTracks = new TextTrack[count];
        for(int i = 0; i < count; i++)
        {
            textTracks[i] = new TextTrack();
        }
        return textTracks;
    }

    @Override
    public synchronized void setTextTrackByIndex(int index)
    {
        // The cues handler selects on the loaded player, so there must be one.
        if(demoPlayer != null)
        {
            // The index goes to the cues handler unchecked. Range handling is left to that
            // handler.
            textTracksCuesHandler.setTextTrackIdx(index);
        }
    }

    @Override
    public synchronized int getCurrentPosition()
    {
        // Reads the engine control directly, bypassing the wrapper's seek and pause handling. -1
        // means no player.
        return demoPlayer == null ? -1 : demoPlayer.getPlayerControl().getCurrentPosition();
    }

    @Override
    public void update(long expectedMediaDuration)
    {
        // The player takes the duration from the media itself.
    }

    @Override
    public void show()
    {
        // Posted so the visibility change runs on the view's UI thread, whatever thread calls show
        // or hide.
        view.post(new Runnable()
        {
            @Override
            public void run()
            {
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hide()
    {
        view.post(new Runnable()
        {
            @Override
            public void run()
            {
                view.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void destroy()
    {
        // Only the release is locked. Unlike unload, destroy leaves the wrapper's control set and
        // also destroys the seek monitor.
        synchronized(this)
        {
            releasePlayer();
        }
        seekProxyMonitor.destroy();
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }
}
