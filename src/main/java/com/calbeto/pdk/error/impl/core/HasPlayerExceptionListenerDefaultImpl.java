package com.calbeto.pdk.error.impl.core;

import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.api.PlayerException;

/**
 * The player's error channel, one per player.
 */
public class HasPlayerExceptionListenerDefaultImpl extends HasValueChangeHandlersTrait<PlayerException>
        implements HasPlayerExceptionListener {
}
