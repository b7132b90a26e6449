package com.calbeto.pdk.warming.view.impl.shared;

import com.calbeto.pdk.state.api.OverlayHider;
import com.calbeto.pdk.warming.view.api.shared.PlayOverlayView;
import com.calbeto.pdk.warming.view.api.shared.WarmingImageView;
import com.calbeto.pdk.warming.view.api.shared.WarmingOverlayView;
import com.calbeto.util.log.debug.Debug;

import java.net.URL;

import javax.inject.Inject;

/**
 * The default implementation of the WarmingOverlayView, no matter which platform we are in.
 * This implementation is only a proxy/wrapper for a pair of inner view elements, an image
 * and a button.
 */
public class WarmingOverlayViewDefaultImpl implements WarmingOverlayView, OverlayHider {
    private final PlayOverlayView playOverlay;
    private final WarmingImageView warmingImage;

    /**
     * Inject the requirements of the view, the play overlay and the image
     * 
     * @param playOverlay
     * @param warmingImage
     */
    @Inject
    public WarmingOverlayViewDefaultImpl(PlayOverlayView playOverlay, WarmingImageView warmingImage) {
        this.playOverlay = playOverlay;
        this.warmingImage = warmingImage;
    }

    @Override
    public void showWarming(URL thumbnailUrl) {
        Debug.get().log("showWarming called", WarmingOverlayViewDefaultImpl.class.getSimpleName());
        // The image is shown before the play overlay, and hideWarming hides them in the reverse
        // order.
        warmingImage.show(thumbnailUrl);
        playOverlay.show();
    }

    @Override
    public void hideWarming() {
        Debug.get().log("hideWarming called", WarmingOverlayViewDefaultImpl.class.getSimpleName());
        playOverlay.hide();
        warmingImage.hide();
    }

    /**
     * Touches only the play overlay and leaves the warming image as it is.
     */
    @Override
    public void showPlayOverlay() {
        Debug.get().log("showPlayOverlay called", WarmingOverlayViewDefaultImpl.class.getSimpleName());
        playOverlay.show();
    }

    @Override
    public void hidePlayOverlay() {
        Debug.get().log("hidePlayOverlay called", WarmingOverlayViewDefaultImpl.class.getSimpleName());
        playOverlay.hide();
    }

    @Override
    public void showOverlay() {
        showPlayOverlay();
    }

    @Override
    public void hideOverlay() {
        hidePlayOverlay();
    }

    /**
     * Unlike showWarming, this skips the log line and leaves the play overlay untouched. hideImage
     * does the same.
     */
    @Override
    public void showImage(URL thumbnailUrl) {
        warmingImage.show(thumbnailUrl);
    }

    @Override
    public void hideImage() {
        warmingImage.hide();
    }

    /**
     * Only the image is cancelled, so a visible play overlay stays on screen.
     */
    @Override
    public void cancel() {
        warmingImage.cancel();
    }

    @Override
    public void addOnPressHandler(WarmingOverlayView.Callback callback) {
    }

	@Override
	public void setMediaArea(int x, int y, int width, int height) {
	}
}
