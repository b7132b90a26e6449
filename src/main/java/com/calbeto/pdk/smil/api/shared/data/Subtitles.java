/*
 * Filled through initialize, which overwrites all five fields in one call; before that the strings
 * are null and both flags false.
 */
package com.calbeto.pdk.smil.api.shared.data;

/**
 * One subtitle file of a clip.
 */
public class Subtitles {
    public String src;
    public String lang;
    public String type;
    public boolean isDefault;
    public boolean isVideoTrackSubtitle;

    public void initialize(String src, String lang, String type, boolean isDefault, boolean isVideoTrackSubtitle) {
        this.src = src;
        this.lang = lang;
        this.type = type;
        this.isDefault = isDefault;
        this.isVideoTrackSubtitle = isVideoTrackSubtitle;
    }
}
