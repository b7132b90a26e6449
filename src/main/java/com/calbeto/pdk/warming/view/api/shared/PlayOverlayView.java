/*
 * Contract for a play overlay that can be shown, hidden and refreshed, with a click handler.
 */
package com.calbeto.pdk.warming.view.api.shared;

public interface PlayOverlayView {

	public interface ClickHandler {
		public void onClick();
	}
	
	void show();
	void hide();
	void refresh();
}
