package com.calbeto.pdk.state.impl.shared.ads.impl;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Indexes the ad clips of one playlist by playlist position, plus the first and last non-ad
 * positions.
 */
public class AdClipCache {

    private Map<Integer, Clip> adIndexToClipMap = new TreeMap<Integer, Clip>();
    private int lastChapterIndex = 0;
    private int firstChapterIndex = 0;

    /**
     * Saves an index (the position within playlist) to AdClip mapping from the given base clip list
     *
     * @param baseClips list to search
     */
    public void saveAdIndexToClipMap(List<BaseClip> baseClips) {
        saveLastFirstChapters(baseClips);
        /** This is a TreeMap with an int key because we want to keep it ordered (so a map does a bit more than a list) */
        Map<Integer, Clip> clipList = new TreeMap<Integer, Clip>();
        for (int i = 0; i < baseClips.size(); i++) {
            BaseClip baseClip = baseClips.get(i);
            if (baseClip.isAd()) {
                Clip clip = new Clip();
                clip.setBaseClip(baseClip);
                clip.setURL(baseClip.getURL());
                clip.setStartTime(baseClip.getClipBegin());
                clip.setEndTime(baseClip.getClipEnd());
                // Length is end minus start, so a begin of 5000 and an end of 35000 give 30000.
                clip.setLength(clip.getEndTime() - clip.getStartTime());
                clip.setClipIndex(i);
                clipList.put(i, clip);
            }
        }
        // Replaces the previous map whole, so ads from an earlier playlist never linger.
        adIndexToClipMap = clipList;
    }

    /**
     * If the list holds no chapter, both indices stay 0.
     */
    private void saveLastFirstChapters(List<BaseClip> baseClips) {
        firstChapterIndex = 0;
        lastChapterIndex = 0;

        for (int i = 0; i < baseClips.size(); i++) {
            if (!baseClips.get(i).isAd()) {
                firstChapterIndex = i;
                break;
            }
        }

        // Stops before 0, but a lone chapter at 0 still ends as 0 through the reset above.
        for (int i = baseClips.size() - 1; i > 0; i--) {
            if (!baseClips.get(i).isAd()) {
                lastChapterIndex = i;
                break;
            }
        }
    }

    public boolean isFirstChapter(int smilIndex) {
        return smilIndex == firstChapterIndex;
    }

    /**
     * Search backwards until the previous chapter get all the ad clips that need to play before the given ch index
     */
    public List<Clip> findPreChAdClips(int chapterSmilIndex) {
        List<Clip> adClips = findAdClips(chapterSmilIndex, true);
        // The walk collects the ads nearest the chapter first, and reversing gives playlist order:
        // ads at 0 and 1 before chapter 2 come out as 0, 1.
        Collections.reverse(adClips);
        return adClips;
    }

    /**
     * Search forwards from the last chapter to get all the ad clips that need to play after it
     */
    public List<Clip> findPostChAdClips() {
        return findAdClips(lastChapterIndex, false);
    }

    /**
     * Collects only the unbroken run of ads next to the chapter. The first index with no ad, or
     * one out of range, ends it. A multiplier of -1 walks forwards.
     */
    private List<Clip> findAdClips(int chapterSmilIndex, boolean preDirection) {
        int directionMult = preDirection ? 1 : -1;
        int curIndex = chapterSmilIndex - directionMult;//skip the chapter we are on
        List<Clip> foundAdClips = new LinkedList<Clip>();
        Clip curClip = adIndexToClipMap.get(curIndex);
        while (curClip != null) {
            foundAdClips.add(curClip);
            curIndex -= directionMult;//keep going in the search direction until out of clips
            curClip = adIndexToClipMap.get(curIndex);
        }
        return foundAdClips;
    }
}
