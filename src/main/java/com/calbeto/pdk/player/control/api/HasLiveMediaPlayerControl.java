/*
 * Exposes the live check as a separate view, so callers ask only that.
 */
package com.calbeto.pdk.player.control.api;

/**
 * Something that can tell whether what it plays is live.
 */
public interface HasLiveMediaPlayerControl
{
    LiveMediaPlayerControl asLiveMediaPlayerControl();
}
