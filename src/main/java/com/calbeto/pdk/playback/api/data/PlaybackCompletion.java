package com.calbeto.pdk.playback.api.data;

/**
 * The loaded media played to its end.
 */
public class PlaybackCompletion
{
}
