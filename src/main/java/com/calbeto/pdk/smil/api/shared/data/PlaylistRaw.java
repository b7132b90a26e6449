/*
 * Only bare public fields; Playlist creates one empty instance and exposes it through getRawData
 * for a parser to fill.
 */
package com.calbeto.pdk.smil.api.shared.data;

import java.util.List;
import java.util.Map;

/**
 * Raw playlist-level values a parser fills in, before post-processing turns them into Playlist
 * state. Both lists may stay null.
 */
public class PlaylistRaw {
    public List<BaseClip> unscheduledBaseClips;
    public List<Map<String, String>> unattachedImages;
}
