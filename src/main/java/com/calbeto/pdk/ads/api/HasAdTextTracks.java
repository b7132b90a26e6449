/*
 * As in HasAdMediaPlayerControl, the id links these tracks to one ad plug-in.
 */
package com.calbeto.pdk.ads.api;

import com.calbeto.adk.texttracks.api.HasTextTracks;

/**
 * Text tracks of an ad together with the id of the ad plug-in they belong to.
 */
public interface HasAdTextTracks extends HasTextTracks {
    String getId();
}
