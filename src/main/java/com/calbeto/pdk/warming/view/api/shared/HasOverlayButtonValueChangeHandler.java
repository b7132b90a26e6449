/*
 * Exposes the overlay's taps through the shared value-change handler interface, so subscribers can
 * listen for them.
 */
package com.calbeto.pdk.warming.view.api.shared;

import com.calbeto.event.HasValueChangeHandlers;

/**
 * Reports taps on the play overlay.
 */
public interface HasOverlayButtonValueChangeHandler {
    HasValueChangeHandlers<OverlayButtonValue> getOverlayButtonValueChangeHandler();
}
