/*
 * Contract for a view that shows a thumbnail from a URL, hides, refreshes and cancels.
 */
package com.calbeto.pdk.warming.view.api.shared;

import java.net.URL;

public interface WarmingImageView {
	void show(URL thumbnailURI);
	void hide();
	void refresh();
	void cancel();
}
