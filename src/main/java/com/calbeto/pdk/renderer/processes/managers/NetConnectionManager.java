/*
 * Strips every {break} marker from a clip's URL and base URL, changing the clip in place and
 * returning it so the call fits a chain.
 */
package com.calbeto.pdk.renderer.processes.managers;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;

/**
 * Turns a streaming-server URL into one the kernel can open: the {break} marker that separates
 * the server connection from the stream name is dropped.
 */
public class NetConnectionManager {

    private static final String BREAK = "{break}";

    public BaseClip processBaseClip(BaseClip bc) {
        // Example: "app/{break}name" becomes "app/name"; a null URL is left alone.
        if (bc.getURL() != null && bc.getURL().contains(BREAK)) {
            bc.setURL(bc.getURL().replace(BREAK, ""));
        }
        if (bc.getBaseURL() != null && bc.getBaseURL().contains(BREAK)) {
            bc.setBaseURL(bc.getBaseURL().replace(BREAK, ""));
        }
        return bc;
    }
}
