// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.drm.UnsupportedDrmException.
package com.google.android.exoplayer.drm;

/**
 * The device cannot play the protected media.
 */
public class UnsupportedDrmException extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public UnsupportedDrmException(int reason) {
        super("unsupported DRM, reason " + reason);
    }
}
