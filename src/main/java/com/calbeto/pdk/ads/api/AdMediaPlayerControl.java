package com.calbeto.pdk.ads.api;

import android.widget.MediaController;

/**
 * Player control of an ad while it plays.
 */
public interface AdMediaPlayerControl extends MediaController.MediaPlayerControl {
}
