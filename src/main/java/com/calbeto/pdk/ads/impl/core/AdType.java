/*
 * PlaylistAdUtil picks the value from a clip's index in its playlist.
 */
package com.calbeto.pdk.ads.impl.core;

/**
 * Where an ad sits relative to the content: before the first chapter, between chapters, or after
 * the last.
 */
public enum AdType {
    PREROLL,
    MIDROLL,
    POSTROLL
}
