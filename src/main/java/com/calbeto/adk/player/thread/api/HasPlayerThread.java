/*
 * The accessor through which components reach the player's serialising thread.
 */
package com.calbeto.adk.player.thread.api;

/**
 * Gives access to the player thread, which runs the player's work one task at a time.
 */
public interface HasPlayerThread {
    PlayerThread getPlayerThread();
}
