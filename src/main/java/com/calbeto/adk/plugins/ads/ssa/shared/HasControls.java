/*
 * A single accessor returning the advertiser's Controls.
 */
package com.calbeto.adk.plugins.ads.ssa.shared;

/**
 * Gives access to the server-side advertiser's {@link Controls}.
 */
public interface HasControls {
    Controls asControls();
}
