/*
 * Implements DemoPlayer.RendererBuilder for DASH. buildRenderers makes a Widevine session manager
 * from the DRM callback, then one sample source that the video, audio and text renderers share. It
 * hands the array back through onRenderers.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib;

import android.content.Context;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.dash.DashSampleSource;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Builds the renderers of a DASH presentation. Protected media gets its licence through the DRM
 * callback; a device without DRM support fails with an UnsupportedDrmException.
 */
public class DashRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String userAgent;
    private final String url;
    private final MediaDrmCallback drmCallback;

    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        this.userAgent = userAgent;
        this.url = url;
        this.drmCallback = drmCallback;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        StreamingDrmSessionManager drmSessionManager;
        try {
            // Created before any media is touched, so a device without Widevine support fails the
            // whole load through onRenderersError and no renderer is built.
            drmSessionManager = StreamingDrmSessionManager.newWidevineInstance(drmCallback);
        } catch (UnsupportedDrmException e) {
            player.onRenderersError(e);
            return;
        }
        DashSampleSource source = new DashSampleSource(url, new DefaultUriDataSource(userAgent));
        // Sized RENDERER_COUNT, the number of slots the engine was created with, and filled by
        // DemoPlayer's TYPE indexes.
        TrackRenderer[] renderers = new TrackRenderer[DemoPlayer.RENDERER_COUNT];
        // Video and audio share the DRM session manager. The text renderer is built without it.
        renderers[DemoPlayer.TYPE_VIDEO] = new TrackRenderer(source, "video/", drmSessionManager);
        renderers[DemoPlayer.TYPE_AUDIO] = new TrackRenderer(source, "audio/", drmSessionManager);
        renderers[DemoPlayer.TYPE_TEXT] = new TrackRenderer(source, "text/");
        player.onRenderers(renderers);
    }
}
