// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.MediaFormat (only the fields used).
package com.google.android.exoplayer;

/**
 * The format of one track. Unknown sizes are -1; an unknown duration is ExoPlayer.UNKNOWN_TIME.
 */
public class MediaFormat {

    public final String mimeType;
    public final long durationUs;
    public final int width;
    public final int height;

    public MediaFormat(String mimeType, long durationUs, int width, int height) {
        this.mimeType = mimeType;
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
    }
}
