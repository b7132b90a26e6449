/*
 * Single accessor returning an EventDispatcher, the subscribe side of the player's events.
 */
package com.calbeto.adk.player.event.api;

/**
 * Gives the customer access to the player's events.
 */
public interface HasEventDispatcher {
    EventDispatcher asEventDispatcher();
}
