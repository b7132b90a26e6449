/*
 * Each entry's id names its plug-in, which lets callers pick one control.
 */
package com.calbeto.pdk.ads.api;

/**
 * Lists the player controls of the ad plug-ins.
 */
public interface HasAdMediaPlayerControls {
    Iterable<HasAdMediaPlayerControl> getMediaPlayerControls();
}
