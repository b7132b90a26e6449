/*
 * Immutable seek-complete event data holding a single flag, fixed in the constructor, that tells
 * which kind of seek produced it.
 */
package com.calbeto.pdk.playback.api.data;

/**
 * A seek finished. fromNative is true when the kernel's own seek landed, false once playback has
 * moved on past the seek point.
 */
public class PlaybackSeekComplete
{
    private final boolean fromNative;

    public PlaybackSeekComplete(boolean fromNative)
    {
        this.fromNative = fromNative;
    }

    public boolean isFromNative()
    {
        return fromNative;
    }
}
