/*
 * A single query kept apart from Android's MediaPlayerControl, which has no live flag.
 */
package com.calbeto.pdk.player.control.api;

/**
 * Tells whether the media being played is a live stream.
 */
public interface LiveMediaPlayerControl
{
    boolean isLive();
}
