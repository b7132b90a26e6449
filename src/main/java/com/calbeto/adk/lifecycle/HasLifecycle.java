/*
 * Seekable extends this, so each seek normaliser hands out its own Lifecycle.
 */
package com.calbeto.adk.lifecycle;

/**
 * A part of the player that has a lifecycle.
 */
public interface HasLifecycle {
    Lifecycle getLifecycle();
}
