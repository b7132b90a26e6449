// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.chunk.Format (only the fields used).
package com.google.android.exoplayer.chunk;

/**
 * The format of a stream variant; sizes are -1 when unknown.
 */
public class Format {

    public final int width;
    public final int height;

    public Format(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
