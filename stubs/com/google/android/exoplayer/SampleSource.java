// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.SampleSource (reduced to what the
// stand-in engine needs: load the source and describe its tracks).
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A media source. prepare() runs on the engine thread and may block on I/O.
 */
public interface SampleSource {

    void prepare() throws IOException;

    int getTrackCount();

    MediaFormat getFormat(int track);

    /** The key-request data of protected media, or null when the media is clear. */
    byte[] getDrmInitData();
}
