/*
 * Five void calls; only showWarming takes an argument, the thumbnail URL to show.
 */
package com.calbeto.pdk.state.api;

import java.net.URL;

/**
 * The warming thumbnail and play overlay as the release state drives them.
 */
public interface OverlayHider {
    void showWarming(URL thumbnailURI);

    void hideWarming();

    void showOverlay();

    void hideOverlay();

    void cancel();
}
