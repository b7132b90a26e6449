/*
 * The id ties a control to its ad plug-in, so a player can choose among several controls.
 */
package com.calbeto.pdk.ads.api;

import com.calbeto.pdk.player.control.api.HasMediaPlayerControl;

/**
 * An ad's player control together with the id of the ad plug-in it belongs to.
 */
public interface HasAdMediaPlayerControl extends HasMediaPlayerControl {
    String getId();
}
