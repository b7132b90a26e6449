/*
 * On CustomerEventBus, remove takes out one occurrence, and after destroy it does nothing.
 */
package com.calbeto.adk.player.event.api;

/**
 * Handle of one customer listener; {@link #remove()} detaches it.
 */
public interface ListenerRegistration {
    void remove();
}
