/*
 * Each entry carries its plug-in's id, so callers can match tracks to a plug-in.
 */
package com.calbeto.pdk.ads.api;

/**
 * Lists the text-track sources of the ad plug-ins.
 */
public interface HasAdHasTextTracks {
    Iterable<HasAdTextTracks> getTextTracks();
}
