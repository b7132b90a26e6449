/*
 * Receives the ad media controller id, then starts ad playback.
 */
package com.calbeto.pdk.state.impl.shared.ads;

public interface AdPlaybackControl {
    void start();

    void setAdMediaControllerId(String id);
}
