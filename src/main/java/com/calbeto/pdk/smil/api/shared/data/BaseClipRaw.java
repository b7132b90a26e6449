/*
 * A plain holder of public, mutable fields. Parsers write the fields directly, and the getters
 * return the same references, not copies.
 */
package com.calbeto.pdk.smil.api.shared.data;

import java.util.List;
import java.util.Map;

/**
 * The raw text values a parser fills in for one base clip. The renderer's managers turn them into
 * BaseClip state; a null value means "not given".
 */
public class BaseClipRaw {
    /** One map per chapter, keys "startTime", "endTime" (time strings) and "title". */
    public List<Map<String, String>> chapters;
    /**
     * Time strings as the M3U8 ad builder writes them, for example "20000ms".
     */
    public String clipBegin;
    public String clipEnd;
    /** The clip's duration as a time string, read by StringUtil.findDuration. */
    public String dur;
    public String trackingData;
    public String copyright;
    public String tags;
    /**
     * Holds the keys "href" and "tracking" when written by AdClipBuilder.
     */
    public Map<String, String> moreInfo;
    public String categories;
    public String ratings;
    public String width;
    public String height;
    public Map<String, String> contentCustomData;
    public Map<String, String> outletCustomData;
    public Map<String, String> ownerCustomData;
    public String noSkip;
    /**
     * The string "true" marks an ad.
     */
    public String isAd;
    public String keywords;
    public String skipNext;
    /**
     * One map per companion or non-linear, with keys such as guid, bannerWidth, bannerHeight,
     * region, bannerType, src, content, alt, href, clickTrackingUrls and impressionUrls.
     */
    public List<Map<String, String>> images;
    public List<Map<String, String>> imageTracks;
    public List<Map<String, String>> availableSubtitles;
    /** "trigger;url" pairs separated by commas. */
    public String trackingURLs;

    /**
     * Returns the live list; in M3U8 playlists every chapter clip of the release shares it.
     */
    public List<Map<String, String>> getChapters() {
        return chapters;
    }

    public void setChapters(List<Map<String, String>> chapters) {
        this.chapters = chapters;
    }

    public String getTrackingData() {
        return trackingData;
    }

    public Map<String, String> getContentCustomData() {
        return contentCustomData;
    }
}
