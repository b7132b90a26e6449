/*
 * Takes one ad group's tag lines in order and stores each one in the ad BaseClip, the tracking
 * list, the click fields or the current companion/non-linear map. build then stamps the stream
 * range and writes the collected values into the clip's raw data. Sub-tags apply to the most
 * recently opened companion or non-linear, so order matters: sub-tags before any opening tag are
 * lost. build changes and returns the same clip on every call.
 */
package com.calbeto.pdk.renderer.parsers.m3u8.domain;

import com.calbeto.pdk.renderer.parsers.m3u8.domain.formatter.IFormatter;
import com.calbeto.pdk.renderer.parsers.m3u8.enums.LineType;
import com.calbeto.pdk.renderer.parsers.m3u8.enums.TrackingEvent;
import com.calbeto.pdk.renderer.util.StringUtil;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Builds one ad BaseClip from the VAST tags of its line group. Tag values:
 * <ul>
 * <li>EXT-X-VAST-ID, -TITLE, -DESCRIPTION: the text;</li>
 * <li>EXT-X-VAST-VIDEO-TRACKING, EXT-X-VMAP-AD-BREAK-TRACKING: "eventType,url";</li>
 * <li>EXT-X-VAST-IMPRESSION, -VIDEO-CLICK-THROUGH, -VIDEO-CLICK-TRACKING, -VIDEO-CUSTOM-CLICK: the URL;</li>
 * <li>EXT-X-VAST-COMPANION and EXT-X-VAST-NON-LINEAR: an attribute list such as
 * ID="c1",WIDTH="300",HEIGHT="250", opening a new companion or non-linear;</li>
 * <li>their -STATIC-RESOURCE: "creativeType,url"; -TRACKING: "eventType,url"; the other
 * sub-tags: the URL or text.</li>
 * </ul>
 * A builder serves one ad only.
 */
public class AdClipBuilder {

    private final IFormatter formatter;
    private final StringUtil stringUtil = new StringUtil();

    /**
     * Filled in place by addLine and build, then returned; it is never replaced.
     */
    private final BaseClip bc = new BaseClip();
    /**
     * Holds "event;url" strings in arrival order; build joins them with commas into trackingURLs.
     */
    private final List<String> trackingPairs = new ArrayList<String>();
    private final List<Map<String, String>> images = new ArrayList<Map<String, String>>();
    /**
     * The map that later sub-tags write to; it is already in images, so writes show up there too.
     */
    private Map<String, String> currentImage;
    /**
     * clickThrough and customClick keep the last value seen, while clickTracking keeps the first.
     */
    private String clickThrough;
    private String customClick;
    private String clickTracking;

    @Inject
    public AdClipBuilder(IFormatter formatter) {
        this.formatter = formatter;
    }

    public void addLine(LineType type, String value) {
        switch (type) {
            case AD_ID:
                bc.setGuid(value);
                break;
            case AD_TITLE:
                bc.setTitle(formatter.decodeXml(value));
                break;
            case AD_DESCRIPTION:
                bc.setDescription(formatter.decodeXml(value));
                break;
            case AD_VAST:
                bc.getMetadata().put("vastVideo", value);
                break;
            case AD_TRACKING_VIDEO_EVENT:
            case AD_TRACKING_AD_BREAK_TRACKING:
                // Example: "complete, u1" gives the event "complete" and the URL "u1".
                addTracking(firstPart(value), secondPart(value));
                break;
            case AD_IMPRESSION:
                // An impression is the named "start" event, not the 0% progress point.
                if (!value.isEmpty()) trackingPairs.add("start;" + stringUtil.escapeUrl(value));
                break;
            case AD_TRACKING_CLICK_THROUGH:
                clickThrough = value;
                break;
            case AD_TRACKING_CUSTOM_CLICK:
                customClick = value;
                break;
            case AD_TRACKING_CLICK_TRACKING:
                if (clickTracking == null) clickTracking = value;
                break;
            case COMPANION_INIT:
                // Companions get no region, while non-linears are marked with region "overlayAd".
                openImage(value, null);
                break;
            case NON_LINEAR_INIT:
                openImage(value, "overlayAd");
                break;
            case COMPANION_STATIC_RESOURCE:
            case NON_LINEAR_STATIC_RESOURCE:
                putImageValue("bannerType", firstPart(value));
                putImageValue("src", secondPart(value));
                break;
            case COMPANION_IFRAME_RESOURCE:
            case NON_LINEAR_IFRAME_RESOURCE:
                putImageValue("src", value);
                break;
            case COMPANION_HTML_RESOURCE:
            case NON_LINEAR_HTML_RESOURCE:
                putImageValue("content", value);
                break;
            case COMPANION_ALT_TEXT:
            case NON_LINEAR_ALT_TEXT:
                putImageValue("alt", formatter.decodeXml(value));
                break;
            case COMPANION_CLICK_THROUGH:
            case NON_LINEAR_CLICK_THROUGH:
                putImageValue("href", value);
                break;
            case COMPANION_CLICK_TRACKING:
            case NON_LINEAR_CLICK_TRACKING:
                // Repeated click-tracking tags are appended, separated by commas.
                appendImageValue("clickTrackingUrls", value);
                break;
            case COMPANION_TRACKING:
            case NON_LINEAR_TRACKING:
                // The event type before the comma is dropped, and every URL joins impressionUrls.
                appendImageValue("impressionUrls", secondPart(value));
                break;
            default:
                break;
        }
    }

    /**
     * The ad plays from startTime to endTime (milliseconds) of the stream at url.
     */
    public BaseClip build(String url, int startTime, int endTime) {
        bc.setURL(url);
        bc.getRawData().isAd = "true";
        bc.getRawData().clipBegin = startTime + "ms";
        bc.getRawData().clipEnd = endTime + "ms";
        // Example: startTime 20000 and endTime 35000 give clipBegin "20000ms", clipEnd "35000ms"
        // and dur "15000ms". The parser never passes -1 for an ad.
        bc.getRawData().dur = (endTime - startTime) + "ms";
        // With no tracking at all, trackingURLs stays null, which means not given.
        if (!trackingPairs.isEmpty()) {
            StringBuilder urls = new StringBuilder();
            for (String pair : trackingPairs) {
                if (urls.length() > 0) urls.append(",");
                urls.append(pair);
            }
            bc.getRawData().trackingURLs = urls.toString();
        }
        // A click-through wins over a custom click, and clickTracking is kept only next to an
        // href; without one it is dropped.
        String href = clickThrough != null ? clickThrough : customClick;
        if (href != null) {
            Map<String, String> moreInfo = new HashMap<String, String>();
            moreInfo.put("href", href);
            if (clickTracking != null) moreInfo.put("tracking", clickTracking);
            bc.getRawData().moreInfo = moreInfo;
        }
        if (!images.isEmpty()) {
            // Assigned only when at least one companion or non-linear was opened, and left null
            // otherwise.
            bc.getRawData().images = images;
        }
        return bc;
    }

    private void addTracking(String vastType, String url) {
        // A pair with no URL is ignored without a log, while an unknown event type is logged as a
        // warning and dropped.
        if (url.isEmpty()) return;
        TrackingEvent event = TrackingEvent.getForVastType(vastType);
        if (event == null) {
            Debug.get().warn("unknown tracking event: " + vastType, getClass().getSimpleName());
            return;
        }
        trackingPairs.add(event.getPdkValue() + ";" + stringUtil.escapeUrl(url));
    }

    private void openImage(String attributes, String region) {
        currentImage = new HashMap<String, String>();
        if (region != null) currentImage.put("region", region);
        // Names are trimmed and matched in any case, and quotes are stripped only when both ends
        // have one. Names other than ID, WIDTH and HEIGHT are ignored, so ID="c1",WIDTH="300" sets
        // guid c1 and bannerWidth from removeDecimalFormat("300").
        for (String attribute : attributes.split(",")) {
            int eq = attribute.indexOf('=');
            if (eq < 0) continue;
            String name = attribute.substring(0, eq).trim().toUpperCase();
            String value = attribute.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if ("ID".equals(name)) {
                currentImage.put("guid", value);
            } else if ("WIDTH".equals(name)) {
                currentImage.put("bannerWidth", formatter.removeDecimalFormat(value));
            } else if ("HEIGHT".equals(name)) {
                currentImage.put("bannerHeight", formatter.removeDecimalFormat(value));
            }
        }
        // Added at once, before its sub-tags arrive, so a tag with no attributes still opens an
        // empty map.
        images.add(currentImage);
    }

    private void putImageValue(String key, String value) {
        // Sub-tags seen before any opening tag find no map and are dropped.
        if (currentImage != null) currentImage.put(key, value);
    }

    private void appendImageValue(String key, String value) {
        if (currentImage == null) return;
        String old = currentImage.get(key);
        currentImage.put(key, old == null ? value : old + "," + value);
    }

    private static String firstPart(String value) {
        int comma = value.indexOf(',');
        // Only the first comma splits: the result is the text before it, trimmed, or the whole
        // value, untrimmed, when there is no comma.
        return comma < 0 ? value : value.substring(0, comma).trim();
    }

    private static String secondPart(String value) {
        int comma = value.indexOf(',');
        // Keeps everything after the first comma, so later commas stay in the URL; with no comma
        // the result is empty, which addTracking skips.
        return comma < 0 ? "" : value.substring(comma + 1).trim();
    }
}
