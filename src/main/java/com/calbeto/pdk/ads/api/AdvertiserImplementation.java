/*
 * Adds the Android side to the shared ad contract: a parent view to draw into, a lifecycle, and a
 * player control that callers can tell apart from other plug-ins' controls by its id.
 */
package com.calbeto.pdk.ads.api;

import android.widget.FrameLayout;

import com.calbeto.adk.lifecycle.HasLifecycle;

/**
 * Android-facing ad plug-in that a customer hands to the Player: it draws in the given parent view
 * and exposes its own player control, keyed by getId(), while an ad plays.
 */
public interface AdvertiserImplementation extends AdvertiserImplementationShared, HasLifecycle, HasAdMediaPlayerControl {

    void setParentView(FrameLayout frameLayout);

    AdMediaPlayerControl asAdMediaPlayerControl();
}
