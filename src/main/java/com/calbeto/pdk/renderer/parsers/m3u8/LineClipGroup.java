/*
 * Collects one group's tag lines in order, counting its media segments and noting whether it is an
 * ad. It turns the group into a BaseClip once the parser knows the group's place in the stream. Ad
 * groups replay their lines into a fresh AdClipBuilder. Content groups add a chapter entry to the
 * shared content clip's list and return a copy of that clip that points at the same list.
 */
package com.calbeto.pdk.renderer.parsers.m3u8;

import com.calbeto.pdk.renderer.parsers.m3u8.domain.AdClipBuilder;
import com.calbeto.pdk.renderer.parsers.m3u8.enums.LineType;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

/**
 * The tagged lines between two discontinuities of an M3U8 playlist. A group that holds an ad-start
 * tag becomes one ad BaseClip; any other group becomes one chapter of the shared content clip.
 */
public class LineClipGroup {

    private final BaseClip sharedChapterClip;
    /**
     * Used only by ad groups, and it must be set before toBaseClip runs on one.
     */
    private Provider<AdClipBuilder> adClipBuilderProvider;

    /**
     * types and values are parallel lists: index i holds one line's tag and value, and they are
     * replayed in that order into the ad builder.
     */
    private final List<LineType> types = new ArrayList<LineType>();
    private final List<String> values = new ArrayList<String>();
    private boolean ad = false;
    /**
     * Counts START_ADD_CLIP_TIME lines only, so a group holding nothing but other tags counts 0
     * and is empty.
     */
    private int segmentCount = 0;

    public LineClipGroup(BaseClip sharedChapterClip) {
        this.sharedChapterClip = sharedChapterClip;
    }

    public void setAdClipBuilderProvider(Provider<AdClipBuilder> adClipBuilderProvider) {
        this.adClipBuilderProvider = adClipBuilderProvider;
    }

    public void addLine(LineType type, String value) {
        if (type == LineType.AD_START || type == LineType.AD_START2) {
            ad = true;
        }
        if (type == LineType.START_ADD_CLIP_TIME) {
            segmentCount++;
        }
        types.add(type);
        values.add(value);
    }

    public boolean isAd() {
        return ad;
    }

    /**
     * True when the group has no media segment.
     */
    public boolean isEmpty() {
        return segmentCount == 0;
    }

    /**
     * Builds the group's BaseClip for the stream range [startTime, endTime] in milliseconds. An
     * endTime below 0 leaves a chapter open to the end of the release.
     */
    public BaseClip toBaseClip(String url, int startTime, int endTime) {
        if (ad) {
            // A new builder is taken on each call, because one builder holds one ad's state.
            AdClipBuilder builder = adClipBuilderProvider.get();
            for (int i = 0; i < types.size(); i++) {
                builder.addLine(types.get(i), values.get(i));
            }
            return builder.build(url, startTime, endTime);
        }

        Map<String, String> chapter = new HashMap<String, String>();
        // Example: startTime 12000 and endTime 42000 give a chapter with startTime "12000ms" and
        // endTime "42000ms".
        chapter.put("startTime", startTime + "ms");
        if (endTime >= 0) {
            chapter.put("endTime", endTime + "ms");
        }
        List<Map<String, String>> chapters = sharedChapterClip.getRawData().chapters;
        // Appends to the shared list, so every call on a content group adds one chapter; the
        // shared clip's chapters must already be a list.
        chapters.add(chapter);

        BaseClip bc = new BaseClip();
        bc.setURL(sharedChapterClip.getURL());
        bc.setGuid(sharedChapterClip.getGuid());
        bc.setType(sharedChapterClip.getType());
        bc.setTitle(sharedChapterClip.getTitle());
        bc.setDescription(sharedChapterClip.getDescription());
        // The duration string is copied as it stands at call time, so the shared clip's dur must
        // be set before this is called.
        bc.getRawData().dur = sharedChapterClip.getRawData().dur;
        // Every chapter clip sees the whole list; the renderer picks its entry by guid count.
        bc.getRawData().chapters = chapters;
        return bc;
    }
}
