/*
 * In PlayerStateDefaultImpl, pause forwards to the video kernel's pause or start under that
 * object's lock.
 */
package com.calbeto.pdk.state.api;

import com.calbeto.adk.lifecycle.HasLifecycle;

/**
 * The content player the player state drives; pause(true) holds content, pause(false) resumes it.
 */
public interface PlaybackPlayer extends HasLifecycle {
    void pause(boolean paused);
}
