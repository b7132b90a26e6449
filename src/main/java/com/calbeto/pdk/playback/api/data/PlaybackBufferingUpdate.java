package com.calbeto.pdk.playback.api.data;

/**
 * Buffering progress of the loaded media.
 */
public class PlaybackBufferingUpdate
{
}
