/*
 * Tracks are listed as an array, and the selection is by position in it.
 */
package com.calbeto.adk.texttracks.api;

import com.calbeto.pdk.smil.api.shared.data.TextTrack;

/**
 * Lists the text tracks of what plays and selects one by index.
 */
public interface HasTextTracks
{
    TextTrack[] getTextTracks();

    void setTextTrackByIndex(int index);
}
