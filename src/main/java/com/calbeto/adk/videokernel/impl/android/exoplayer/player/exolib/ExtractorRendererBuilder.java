/*
 * Implements DemoPlayer.RendererBuilder for one progressive file read through one
 * ExtractorSampleSource, from which the video, audio and text renderers are made. No DRM session
 * is involved.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Builds the renderers of a progressive media file (MP4 and the like). A muted player gets no
 * audio renderer.
 */
public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String userAgent;
    private final Uri uri;
    private final boolean muted;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri, boolean muted) {
        this.userAgent = userAgent;
        this.uri = uri;
        this.muted = muted;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        // One source is shared, so all three renderers read from the same stream.
        ExtractorSampleSource source = new ExtractorSampleSource(uri, new DefaultUriDataSource(userAgent));
        TrackRenderer[] renderers = new TrackRenderer[DemoPlayer.RENDERER_COUNT];
        renderers[DemoPlayer.TYPE_VIDEO] = new TrackRenderer(source, "video/");
        // When muted, the audio slot stays null, so the engine gets no audio renderer at all.
        renderers[DemoPlayer.TYPE_AUDIO] = muted ? null : new TrackRenderer(source, "audio/");
        renderers[DemoPlayer.TYPE_TEXT] = new TrackRenderer(source, "text/");
        player.onRenderers(renderers);
    }
}
