/*
 * Chooses which DemoPlayer.RendererBuilder plays a piece of content. The MIME type is matched
 * case-insensitively against the MP4, HLS and DASH types. When the type is null or unrecognised,
 * the URI's lowercased suffix decides: .m3u8 for HLS and .mpd for DASH, with the extractor-based
 * MP4 builder as the fallback. Each builder gets the Android context and a user agent built from
 * it. The HLS builder also gets the player control wrapper, the DASH builder gets the DRM service
 * in a fresh ExoDrmServiceWrapper, and the MP4 builder gets the muted flag.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.util.Util;
import com.calbeto.adk.videokernel.impl.android.exoplayer.ExoMediaPlayerControlWrapper;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.ExoDrmServiceWrapper;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.HasDrmService;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DashRendererBuilder;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.ExtractorRendererBuilder;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.HlsRendererBuilder;
import com.calbeto.util.log.debug.Debug;

public class RendererBuilderFactory {

    private Context context;
    private final HasDrmService hasDrmService;

    public RendererBuilderFactory(Context context, HasDrmService hasDrmService) {
        this.context = context;
        this.hasDrmService = hasDrmService;
    }

    /**
     * For example, the type "Video/MP4" picks MP4 even for a URI ending in .m3u8, while a null or
     * unknown type with a URI ending in .M3U8 picks HLS. contentUri must be non-null, because it
     * is lowercased whenever the type gives no match.
     */
    public DemoPlayer.RendererBuilder makeRenderer(String contentUri, String mimeType, boolean muted, ExoMediaPlayerControlWrapper wrapper) {
        String userAgent = Util.getUserAgent(context, "ThePlatform ADK");
        if(mimeType != null) {
            // A matched type returns at once, so the suffix checks below run only for a null or
            // unmatched type.
            if("video/mp4".equals(mimeType.toLowerCase())) {
                Debug.get().log("RendererBuilderFactory, makeRenderer, choosing MP4 renderer for mimetype video/mp4");
                return getMp4Renderer(userAgent, contentUri, muted);

            } else if("application/x-mpegurl".equals(mimeType.toLowerCase())) {
                Debug.get().log("RendererBuilderFactory, makeRenderer, choosing HLS renderer for mimetype application/x-mpegurl");
                return getHlsRenderer(userAgent, contentUri, wrapper);

            } else if("application/dash+xml".equals(mimeType.toLowerCase())) {
                Debug.get().log("RendererBuilderFactory, makeRenderer, choosing Dash renderer for mimetype application/dash+xml");
                return getDashRenderer(userAgent, contentUri);
            }
        }

        if(contentUri.toLowerCase().endsWith(".m3u8")) {
            Debug.get().log("RendererBuilderFactory, makeRenderer, no mimetype, choosing HLS renderer because url ends with .m3u8");
            return getHlsRenderer(userAgent, contentUri, wrapper);

        } else if(contentUri.toLowerCase().endsWith(".mpd")) {
            Debug.get().log("RendererBuilderFactory, makeRenderer, no mimetype, choosing Dash renderer because url ends with .mpd");
            return getDashRenderer(userAgent, contentUri);
        }

        Debug.get().log("RendererBuilderFactory, makeRenderer, no mimetype, defaulting to MP4");
        return getMp4Renderer(userAgent, contentUri, muted);

    }

    private DemoPlayer.RendererBuilder getHlsRenderer(String userAgent, String contentUri, ExoMediaPlayerControlWrapper wrapper) {
        return new HlsRendererBuilder(context, userAgent, contentUri, wrapper);
    }

    private DemoPlayer.RendererBuilder getMp4Renderer(String userAgent, String contentUri, boolean muted) {
        // Only this builder receives the muted flag, and only here is the string parsed into an
        // android Uri; the other builders take the raw string.
        return new ExtractorRendererBuilder(context, userAgent, Uri.parse(contentUri), muted);
    }

    private DemoPlayer.RendererBuilder getDashRenderer(String userAgent, String contentUri) {
        // Each DASH builder gets its own new ExoDrmServiceWrapper around the shared HasDrmService.
        return new DashRendererBuilder(context, userAgent, contentUri, new ExoDrmServiceWrapper(hasDrmService));
    }

}
