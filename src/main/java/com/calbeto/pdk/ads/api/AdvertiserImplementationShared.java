/*
 * The Android interface AdvertiserImplementation extends this contract with a view and a
 * lifecycle.
 */
package com.calbeto.pdk.ads.api;

import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

/**
 * Platform-neutral contract of an ad plug-in: it claims ad clips, prepares for a playlist, and
 * reports pod start, pod end and errors through its listeners.
 */
public interface AdvertiserImplementationShared {

    /**
     * @return true when this plug-in will play the given ad clip
     */
    boolean preloadPod(Clip clip);

    /**
     * Takes the whole playlist rather than one clip, so the plug-in sees all of its ads at once.
     */
    void prepareAds(Playlist playlist);

    boolean isAdClip(Clip clip);

    /**
     * @return true when the plug-in shows its own view while an ad plays, so the player is hidden
     */
    boolean hasPlaybackView();

    void finish();

    /**
     * In AdvertiserImplementation this one method also implements HasAdMediaPlayerControl.getId,
     * so the plug-in and its player control report the same id.
     */
    String getId();

    /**
     * Both add methods return a registration whose removeHandler detaches that listener again.
     */
    HandlerRegistration addEventListener(ValueChangeHandler<AdPlaybackState> handler);

    HandlerRegistration addErrorListener(ValueChangeHandler<AdErrorException> handler);
}
