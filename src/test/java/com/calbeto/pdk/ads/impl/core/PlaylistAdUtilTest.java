/*
 * Builds a six-clip playlist from a list of ad flags and checks how PlaylistAdUtil, built over
 * that playlist, classifies each ad by where it sits among the content clips, and whether an ad
 * closes a run of consecutive ads. Each clip's index is set to its position in the list.
 */
package com.calbeto.pdk.ads.impl.core;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Ads are classified by their place among the chapters of the playlist.
 */
public class PlaylistAdUtilTest {

    @Test
    public void classifiesAdsByPosition() {
        // ad, ad, chapter, ad, chapter, ad
        Playlist playlist = new Playlist();
        // Clips 0 and 1 come before any content, so they are pre-rolls. Clip 3 lies between the
        // contents at 2 and 4, so it is a mid-roll. Clip 5 follows the last content, so it is a
        // post-roll.
        boolean[] ads = {true, true, false, true, false, true};
        for (int i = 0; i < ads.length; i++) {
            BaseClip baseClip = new BaseClip();
            baseClip.setAd(ads[i]);
            Clip clip = new Clip();
            clip.setBaseClip(baseClip);
            clip.setClipIndex(i);
            playlist.getClips().add(clip);
        }
        PlaylistAdUtil util = new PlaylistAdUtil(playlist);

        assertEquals(AdType.PREROLL, util.getAdType(0));
        assertEquals(AdType.PREROLL, util.getAdType(1));
        assertEquals(AdType.MIDROLL, util.getAdType(3));
        assertEquals(AdType.POSTROLL, util.getAdType(5));

        // Clip 0 is followed by another ad, so only clip 1 ends the first group. Clips 3 and 5
        // each form a group of one.
        assertFalse(util.isLastAdInGroup(playlist.getClips().get(0)));
        assertTrue(util.isLastAdInGroup(playlist.getClips().get(1)));
        assertTrue(util.isLastAdInGroup(playlist.getClips().get(3)));
        assertTrue(util.isLastAdInGroup(playlist.getClips().get(5)));
    }
}
