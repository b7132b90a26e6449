// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.TrackRenderer. It renders nothing: it
// exposes the tracks of its source whose MIME type starts with its prefix ("video/", "audio/",
// "text/"), and opens a DRM session for protected media.
package com.google.android.exoplayer;

import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One renderer of the engine, over a source.
 */
public class TrackRenderer {

    private final SampleSource source;
    private final String mimeTypePrefix;
    private final StreamingDrmSessionManager drmSessionManager;
    private final List<MediaFormat> formats = new ArrayList<MediaFormat>();

    public TrackRenderer(SampleSource source, String mimeTypePrefix) {
        this(source, mimeTypePrefix, null);
    }

    public TrackRenderer(SampleSource source, String mimeTypePrefix, StreamingDrmSessionManager drmSessionManager) {
        this.source = source;
        this.mimeTypePrefix = mimeTypePrefix;
        this.drmSessionManager = drmSessionManager;
    }

    SampleSource getSource() {
        return source;
    }

    /** Called by the engine once the source is prepared. */
    synchronized void onSourcePrepared() throws Exception {
        formats.clear();
        for (int i = 0; i < source.getTrackCount(); i++) {
            MediaFormat format = source.getFormat(i);
            if (format.mimeType != null && format.mimeType.startsWith(mimeTypePrefix)) {
                formats.add(format);
            }
        }
        byte[] initData = source.getDrmInitData();
        if (drmSessionManager != null && initData != null && !formats.isEmpty()) {
            drmSessionManager.open(initData);
        }
    }

    synchronized int getTrackCount() {
        return formats.size();
    }

    synchronized MediaFormat getFormat(int track) {
        return formats.get(track);
    }
}
