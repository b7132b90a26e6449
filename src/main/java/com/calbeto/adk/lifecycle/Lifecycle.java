/*
 * CustomerEventBus implements it: destroy drops every listener, while onPause and onResume do
 * nothing.
 */
package com.calbeto.adk.lifecycle;

/**
 * Tear-down, pause and resume of a long-lived part of the player.
 */
public interface Lifecycle {
    void destroy();

    void onPause();

    void onResume();
}
