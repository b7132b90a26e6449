package com.calbeto.pdk.player.api;

/**
 * One tick of the {@link MediaPlayingTimer}.
 */
public class MediaPlayingTimerStatus
{
}
