/*
 * The contract a video kernel meets. loadMedia starts media from a URL and MIME type, optionally
 * at an offset, and unload releases it. Through the inherited interfaces it offers control, live
 * control, lifecycle and text tracks. The as* methods hand out narrower views for showing video,
 * raw position, timer updates and playback status.
 */
package com.calbeto.adk.videokernel.api;

import android.view.View;

import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.adk.texttracks.api.HasTextTracks;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.HasDrmService;
import com.calbeto.pdk.playback.api.HasPlaybackStatusHandler;
import com.calbeto.pdk.player.control.api.HasLiveMediaPlayerControl;
import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;

import java.net.URL;

/**
 * A video kernel: loads media by URL, plays it through its control, and reports its playback
 * events, view, text tracks and DRM hook.
 */
public interface VideoImplementation extends HasMediaPlayerControl, HasLiveMediaPlayerControl, HasLifecycle, HasTextTracks
{
    void loadMedia(URL mediaURI, String mimeType);

    /**
     * Same as the two-argument load, but starting at the given offset.
     */
    void loadMedia(URL mediaURI, int offset, String mimeType);

    void unload();

    CanShowVideo asCanShowVideo();

    RawMetrics asRawMetrics();

    TimerUpdater asTimerUpdater();

    View getView();

    HasPlaybackStatusHandler asPlaybackStatusHandler();

    /**
     * Sets the DRM hook the kernel uses for protected media.
     */
    void setDrmService(HasDrmService hasDrmService);
}
