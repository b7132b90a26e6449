/*
 * An immutable pair of the kernel's error code and an extra value, set once in the constructor;
 * only the code has a getter.
 */
package com.calbeto.pdk.playback.api.data;

/**
 * A playback failure of the kernel. Codes: 2 unsupported DRM, 4 bad HTTP response, 8 behind the
 * live window, 0 anything else.
 */
public class PlaybackError
{
    private final int errorCode;
    private final int extra;

    public PlaybackError(int errorCode, int extra)
    {
        this.errorCode = errorCode;
        this.extra = extra;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
