package com.calbeto.pdk.playback.api.data;

/**
 * The media is loaded and can be played.
 */
public class PlaybackPrepared
{
}
