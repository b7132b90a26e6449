/*
 * Scans the playlist once in the constructor to find the first and last non-ad clip. After that,
 * each answer is a comparison of a clip index against those two bounds or a look at the clip that
 * follows.
 */
package com.calbeto.pdk.ads.impl.core;

import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.util.List;

/**
 * Classifies the ads of one playlist by their position in it (the clip index): before the first
 * non-ad clip, between non-ad clips, or after the last one.
 */
public class PlaylistAdUtil {

    private final List<Clip> clips;
    private final int firstContentIndex;
    private final int lastContentIndex;

    public PlaylistAdUtil(Playlist playlist) {
        this.clips = playlist.getClips();
        // With no content clip, first stays at the list size and last stays at -1, so every index
        // below the size counts as a preroll.
        int first = clips.size();
        int last = -1;
        for (int i = 0; i < clips.size(); i++) {
            if (!clips.get(i).isAd()) {
                if (first == clips.size()) {
                    first = i;
                }
                last = i;
            }
        }
        this.firstContentIndex = first;
        this.lastContentIndex = last;
    }

    /**
     * For example, with clips ad, content, ad, content, ad, first is 1 and last is 3, so index 0
     * is PREROLL, index 2 is MIDROLL and index 4 is POSTROLL.
     */
    public AdType getAdType(int clipIndex) {
        if (clipIndex < firstContentIndex) {
            return AdType.PREROLL;
        }
        if (clipIndex > lastContentIndex) {
            return AdType.POSTROLL;
        }
        return AdType.MIDROLL;
    }

    /**
     * @return true when the clip after the given one is not an ad, or there is none
     */
    public boolean isLastAdInGroup(Clip clip) {
        // Uses the clip's own index instead of searching, so the clip must belong to this
        // playlist. In the example above, clip 0 ends its group because clip 1 is content.
        int next = clip.getClipIndex() + 1;
        return next >= clips.size() || !clips.get(next).isAd();
    }
}
