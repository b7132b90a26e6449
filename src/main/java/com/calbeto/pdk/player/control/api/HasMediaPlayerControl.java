/*
 * Adapts an object to Android's MediaController.MediaPlayerControl, the interface a
 * MediaController widget drives.
 */
package com.calbeto.pdk.player.control.api;

import android.widget.MediaController;

/**
 * Something that can be controlled like a media player.
 */
public interface HasMediaPlayerControl
{
    MediaController.MediaPlayerControl asMediaPlayerControl();
}
