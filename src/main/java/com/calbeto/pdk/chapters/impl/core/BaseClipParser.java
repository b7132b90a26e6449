/*
 * Turns parsed clips into Content entries whose times are in milliseconds. makeMediaDataList
 * updates each clip's lengths with prepareClip, skips ads, and has getContent choose the times.
 * getContent takes them from the clip's chapter list, then its begin and end values, then its
 * release length. A GUID counter map, shared across one list, gives repeated occurrences of a GUID
 * successive chapters.
 */
package com.calbeto.pdk.chapters.impl.core;

import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.renderer.util.StringUtil;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseClipParser {
    private final StringUtil stringUtil = new StringUtil();
    private final StringUtil smilStringUtil = new StringUtil();

    /**
     * Builds one Content per non-ad clip. Its smil index is the clip's index in the full list, ads
     * included, so indexes can skip numbers: content, ad, content gives indexes 0 and 2.
     */
    public List<Content> makeMediaDataList(List<BaseClip> baseClips) throws MalformedURLException
    {
        List<Content> mediaDataList = new ArrayList<Content>();
        // A fresh map for each call, so GUID counts never carry over between lists.
        Map<String, Integer> guids = new HashMap<String, Integer>();

        for (int smilIndex = 0; smilIndex < baseClips.size(); smilIndex++) {
            BaseClip baseClip = baseClips.get(smilIndex);
            // Runs for ads too, so every clip's lengths are updated even when no Content is made
            // for it.
            prepareClip(baseClip);
            if (!baseClip.isAd()) {
                mediaDataList.add(getContent(guids, baseClip, smilIndex));
            }
        }
        return mediaDataList;
    }

    Content getContent(Map<String, Integer> guids, BaseClip baseClip, int smilIndex) throws MalformedURLException {
        int startTime = 0;
        int endTime = 0;
        Map<String, String> chapterInfo = null;
        boolean fallingBackToReleaseLengthForEndTime = false;
        List<Map<String, String>> chapters = baseClip.getRawData().chapters;
        // Advances the per-GUID counter even when there are no chapters. The nth occurrence of a
        // GUID takes chapter n; one with no chapter n falls back to its clip times.
        int index = findIncrementGuidIndex(guids, baseClip.getGuid());

        if ((chapters != null) && (index < chapters.size())) {
            chapterInfo = chapters.get(index);
        }
        // Chapter times come from the "startTime" and "endTime" strings. A missing endTime uses
        // the release length and sets the fallback flag.
        if (chapterInfo != null) {
            startTime = this.stringUtil.timeToMillis(chapterInfo.get("startTime"));
            endTime = chapterInfo.get("endTime") != null ? this.stringUtil.timeToMillis(chapterInfo.get("endTime")) : baseClip.getReleaseLength();
            fallingBackToReleaseLengthForEndTime = chapterInfo.get("endTime") == null;
        } else {
            int clipBegin = baseClip.getClipBegin();
            int clipEnd = baseClip.getClipEnd();
            // A negative begin or end is replaced by the raw string's millisecond value when that
            // string is present. A null or empty string leaves the negative value in place.
            if ((clipBegin < 0) && (baseClip.getRawData().clipBegin != null) && (!baseClip.getRawData().clipBegin.isEmpty())) {
                clipBegin = this.stringUtil.timeToMillis(baseClip.getRawData().clipBegin);
            }

            if ((clipEnd < 0) && (baseClip.getRawData().clipEnd != null) && (!baseClip.getRawData().clipEnd.isEmpty())) {
                clipEnd = this.stringUtil.timeToMillis(baseClip.getRawData().clipEnd);
            }

            // When neither bound is positive, startTime and endTime are both still 0 here, so the
            // inner test passes and the clip runs from 0 to its release length.
            if ((clipBegin <= 0) && (clipEnd <= 0)) {
                if (endTime <= startTime) {
                    endTime = baseClip.getReleaseLength();
                    fallingBackToReleaseLengthForEndTime = true;
                }
            } else {
                // If either bound is positive, both are used as they stand. For example, begin
                // 5000 and end -1 give start 5000, and the end is fixed just below.
                startTime = clipBegin;
                endTime = clipEnd;
            }

            // A negative end falls back to the release length and sets the fallback flag.
            if (endTime < 0) {
                endTime = baseClip.getReleaseLength();
                fallingBackToReleaseLengthForEndTime = true;
            }

        }

        // The Content stores the chosen times alongside the clip's own begin and end. A malformed
        // clip URL throws here, and the exception ends the whole list.
        return new Content(startTime, endTime, baseClip.getClipBegin(), baseClip.getClipEnd(), smilIndex, new URL(baseClip.getURL()), fallingBackToReleaseLengthForEndTime, baseClip.getType());
    }

    /**
     * Returns how many times the GUID was seen before and records one more sighting. The first
     * call returns 0 and stores 1; the second returns 1 and stores 2.
     */
    int findIncrementGuidIndex(Map<String, Integer> guids, String bcGuid)
    {
        int index = 0;
        if (!guids.containsKey(bcGuid)) {
            guids.put(bcGuid, 1);
        } else {
            int count = guids.get(bcGuid);
            index = count++;
            guids.put(bcGuid, count);
        }
        return index;
    }

    void prepareClip(BaseClip baseClip) {
        baseClip.getRawData();
        // When findDuration yields a value, it becomes both the release length and the true
        // length. Otherwise the clip keeps its current lengths.
        Integer duration = this.smilStringUtil.findDuration(baseClip);
        if (duration != null) {
            baseClip.setReleaseLength(duration);
            baseClip.setTrueLength(baseClip.getReleaseLength());
        }
    }
}
