package com.calbeto.pdk.warming.view.api.shared;

/**
 * A tap on the play overlay.
 */
public class OverlayButtonValue {
}
