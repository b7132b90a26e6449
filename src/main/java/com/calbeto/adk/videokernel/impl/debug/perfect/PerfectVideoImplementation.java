/*
 * Wires the simulated player control and its view into a VideoImplementation that plays no real
 * media. Most role accessors return this object or the control. The constructor adds the view to
 * the player container through a posted task and schedules the control's update() on a
 * java.util.Timer at about 24 ticks per second. loadMedia resets the control, fires a prepared
 * event at once, then makes one call to the DRM service. destroy() cancels the timer thread and
 * detaches the view.
 */
package com.calbeto.adk.videokernel.impl.debug.perfect;

import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.videokernel.api.CanShowVideo;
import com.calbeto.adk.videokernel.api.RawMetrics;
import com.calbeto.adk.videokernel.api.TimerUpdater;
import com.calbeto.adk.videokernel.api.VideoImplementation;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.DrmService;
import com.calbeto.adk.videokernel.impl.core.HasPlaybackStatusHandlerDefaultImpl;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.HasDrmService;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.platform.PlatformDrmServiceDefaultImpl;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.playback.api.data.PlaybackPrepared;
import com.calbeto.pdk.player.control.api.LiveMediaPlayerControl;
import com.calbeto.pdk.smil.api.shared.data.TextTrack;

import java.io.IOException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class PerfectVideoImplementation implements VideoImplementation, CanShowVideo, Lifecycle, TimerUpdater, RawMetrics
{
    private final MediaPlayerControlPerfectImpl mediaPlayerControl;
    private final PerfectVideoImplementationView view;
    private final ViewGroup player;
    /**
     * Shared with the control, which fires playback events through it; listeners reach it through
     * asPlaybackStatusHandler().
     */
    private final HasPlaybackStatusHandlerDefaultImpl playbackStatusHandler = new HasPlaybackStatusHandlerDefaultImpl();
    /**
     * Its background thread runs every update() tick, so the control's events and view updates
     * start off the UI thread.
     */
    private final Timer timer = new Timer();

    private static final int FRAMES_PER_SECOND = 24;
    /**
     * 1000 / 24 is 41.67, rounded to 42 ms between ticks.
     */
    private static final long TIMER_INTERVAL = Math.round(1000.0f / FRAMES_PER_SECOND);

    /**
     * The default service answers every license request with an empty array until setDrmService
     * replaces it.
     */
    private HasDrmService hasDrmService = new HasDrmService()
    {
        @Override
        public DrmService getDrmService()
        {
            return new DrmService()
            {
                @Override
                public byte[] callLicenseServer(byte[] data)
                {
                    return new byte[0];
                }
            };
        }
    };

    /**
     * Records the URL of the last DRM GET request so getLastEntitlementsUrl can report it.
     */
    private final HttpToolPerfectImpl httpToolPerfect = new HttpToolPerfectImpl();

    public PerfectVideoImplementation(final ViewGroup player, long seekTime, long loadTime)
    {
        this.player = player;

        view = new PerfectVideoImplementationView(player.getContext());
        mediaPlayerControl = new MediaPlayerControlPerfectImpl(view, playbackStatusHandler, seekTime, loadTime);

        // Posting defers the add to the container's message queue, so the view is attached after
        // the constructor returns.
        player.post(new Runnable()
        {
            @Override
            public void run()
            {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
                player.addView(view);
            }
        });

        // Ticks start at once with delay 0. Ticks before a load and setDuration move nothing,
        // because duration stays -1.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                mediaPlayerControl.update();
            }
        }, 0, TIMER_INTERVAL);
    }

    @Override
    public void loadMedia(URL mediaURI, String mimeType)
    {
        // Delegates with offset 0.
        loadMedia(mediaURI, 0, null);
    }

    @Override
    public void loadMedia(URL mediaURI, int offset, String mimeType)
    {
        mediaPlayerControl.load(offset);
        // Prepared fires synchronously on the caller's thread, independent of any timer tick.
        playbackStatusHandler.getOnPreparedHandler().fireEvent(new ValueChangeEvent<PlaybackPrepared>(new PlaybackPrepared()));

        try
        {
            // Sends the class name's bytes as the request payload. Any exception is printed and
            // swallowed, so loading still completes.
            hasDrmService.getDrmService().callLicenseServer(("" + this.getClass().toString()).getBytes());
        }
        catch(Exception exception)
        {
            //noinspection CallToPrintStackTrace
            exception.printStackTrace();
        }
    }

    @Override
    public void unload()
    {
        mediaPlayerControl.unload();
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
        return mediaPlayerControl;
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
    public void show()
    {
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
        // Cancelling first stops further ticks. A tick already inside the control holds its lock,
        // so the control's destroy() waits for it to finish.
        timer.cancel();
        mediaPlayerControl.destroy();

        player.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Removal is posted, so the view leaves the container after this method returns.
                player.removeView(view);
            }
        });
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void update(long expectedMediaDuration)
    {
        // The expected duration becomes the control's duration, which lets the simulated position
        // advance.
        mediaPlayerControl.setDuration(expectedMediaDuration);
    }

    @Override
    public int getCurrentPosition()
    {
        return mediaPlayerControl.getCurrentPosition();
    }

    @Override
    public TextTrack[] getTextTracks()
    {
        // No text tracks are simulated, and selecting one by index does nothing.
        return new TextTrack[0];
    }

    @Override
    public void setTextTrackByIndex(int index)
    {
    }

    public URL getLastEntitlementsUrl()
    {
        return httpToolPerfect.getUrl();
    }

    @Override
    public void setDrmService(HasDrmService hasDrmService)
    {
        // Only the platform default service receives the recording HTTP tool; any other service is
        // stored unchanged.
        if(hasDrmService.getDrmService() instanceof PlatformDrmServiceDefaultImpl)
        {
            //noinspection CastToConcreteClass
            ((PlatformDrmServiceDefaultImpl) hasDrmService.getDrmService()).setHttpTool(httpToolPerfect);
        }
        this.hasDrmService = hasDrmService;
    }

    @Override
    public LiveMediaPlayerControl asLiveMediaPlayerControl()
    {
        return mediaPlayerControl;
    }

    /**
     * Returns null as every response body and only remembers the requested URL.
     */
    static class HttpToolPerfectImpl implements PlatformDrmServiceDefaultImpl.HttpTool
    {
        private URL url;

        @Override
        public String get(URL url) throws IOException
        {
            this.url = url;
            return null;
        }

        public URL getUrl()
        {
            return url;
        }
    }
}
