/*
 * Two calls with no arguments; PlayerStateDefaultImpl calls show as each chapter starts.
 */
package com.calbeto.pdk.state.api;

/**
 * Shows or hides the whole player view.
 */
public interface CanShowPlayer {
    void show();

    void hide();
}
