// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.BehindLiveWindowException.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * The playback position fell out of a live stream's window.
 */
public class BehindLiveWindowException extends IOException {

    public BehindLiveWindowException() {
        super();
    }
}
