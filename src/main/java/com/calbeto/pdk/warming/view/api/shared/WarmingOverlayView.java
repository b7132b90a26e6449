/*
 * Contract for the warming overlay. It shows and hides a thumbnail, a play overlay and an image,
 * and it cancels work. It also takes press callbacks and a media area given as x, y, width and
 * height.
 */
package com.calbeto.pdk.warming.view.api.shared;

import java.net.URL;

public interface WarmingOverlayView {
	public void showWarming(URL thumbnailURI);

	public void hideWarming();

	public void showPlayOverlay();

	public void hidePlayOverlay();
	
	public void showImage(URL imageURI);

	public void hideImage();
	
	public void cancel();

	public void addOnPressHandler(Callback callback);
	
	public void setMediaArea(int x, int y, int width, int height);

	public interface Callback {
		void onPress();
	}
}
