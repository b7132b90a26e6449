/*
 * Listeners subscribe through the status channel; in the default implementation ticks stop once
 * destroy is called.
 */
package com.calbeto.pdk.player.api;

import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.event.HasValueChangeHandlers;

/**
 * Ticks regularly while media plays.
 */
public interface MediaPlayingTimer extends HasLifecycle
{
    HasValueChangeHandlers<MediaPlayingTimerStatus> getStatusChangeHandler();
}
