/*
 * Implements DemoPlayer.RendererBuilder for HLS. The renderers are built from one HlsSampleSource,
 * and the live flag it reports is passed back through ExoMediaPlayerControlWrapper.setLive, so the
 * wrapper's isLive follows the loaded playlist.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib;

import android.content.Context;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.calbeto.adk.videokernel.impl.android.exoplayer.ExoMediaPlayerControlWrapper;

/**
 * Builds the renderers of an HLS stream. The playlist is loaded when the player prepares, and
 * whether it is live is then handed to the control wrapper.
 */
public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String userAgent;
    private final String url;
    private final ExoMediaPlayerControlWrapper playerControlWrapper;

    public HlsRendererBuilder(Context context, String userAgent, String url, ExoMediaPlayerControlWrapper playerControlWrapper) {
        this.userAgent = userAgent;
        this.url = url;
        this.playerControlWrapper = playerControlWrapper;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        HlsSampleSource source = new HlsSampleSource(url, new DefaultUriDataSource(userAgent), new HlsSampleSource.EventListener() {
            @Override
            public void onPlaylistLoaded(boolean live) {
                // Each reported playlist load overwrites the wrapper's live flag. Until the first
                // report, the flag keeps whatever value it already had.
                playerControlWrapper.setLive(live);
            }
        });
        // No DRM session manager is given to any renderer.
        TrackRenderer[] renderers = new TrackRenderer[DemoPlayer.RENDERER_COUNT];
        renderers[DemoPlayer.TYPE_VIDEO] = new TrackRenderer(source, "video/");
        renderers[DemoPlayer.TYPE_AUDIO] = new TrackRenderer(source, "audio/");
        renderers[DemoPlayer.TYPE_TEXT] = new TrackRenderer(source, "text/");
        player.onRenderers(renderers);
    }
}
