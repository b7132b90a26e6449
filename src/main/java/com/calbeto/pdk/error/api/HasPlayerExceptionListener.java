package com.calbeto.pdk.error.api;

import com.calbeto.event.HasValueChangeHandlers;

/**
 * The player's error channel.
 */
public interface HasPlayerExceptionListener extends HasValueChangeHandlers<PlayerException> {
}
