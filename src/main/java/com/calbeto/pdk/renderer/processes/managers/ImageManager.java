/*
 * Converts raw image maps into banners, overlays and image tracks. isOverlay sorts each raw image:
 * overlays get placement and timing fields, every other image becomes a banner, and both receive
 * setCommonData. processBaseClip applies this to a clip's images and image tracks, and
 * processPlaylist applies it to the playlist's unattached images.
 */
package com.calbeto.pdk.renderer.processes.managers;

import com.calbeto.pdk.smil.api.shared.data.Banner;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.BaseClipRaw;
import com.calbeto.pdk.smil.api.shared.data.ImageTrack;
import com.calbeto.pdk.smil.api.shared.data.Overlay;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ImageManager {
    public BaseClip processBaseClip(BaseClip bc) {
        BaseClipRaw raw = bc.getRawData();

        bc.setOverlays(parseOverlays(raw.images));
        bc.setBanners(parseBanners(raw.images));
        bc.setAvailableImageTracks(parseImageTracks(raw.imageTracks));
        return bc;
    }

    public Playlist processPlaylist(Playlist pl) {

        List<Map<String, String>> unattached = pl.getRawData().unattachedImages;
        if (unattached != null) {
            pl.setUnattachedBanners(parseBanners(unattached));
            pl.setUnattachedOverlays(parseOverlays(unattached));
        }
        return pl;
    }

    /**
     * Returns null rather than an empty list when the input is null or contains no banners, since
     * the list is created only when the first banner is found.
     */
    private List<Banner> parseBanners(List<Map<String, String>> rawImages) {
        if (rawImages == null) return null;
        List<Banner> images = null;

        for (Map<String, String> rawImage : rawImages) {

            if (!isOverlay(rawImage)) {
                Banner banner = new Banner();
                setCommonData(rawImage, banner);
                if (images == null)
                    images = new ArrayList<Banner>();

                images.add(banner);
            }
        }

        return images;
    }

    /**
     * Follows the same rule as parseBanners: null when the input is null or contains no overlays.
     */
    private List<Overlay> parseOverlays(List<Map<String, String>> rawImages) {
        if (rawImages == null) return null;

        List<Overlay> overlays = null;
        for (Map<String, String> rawImage : rawImages) {
            if (isOverlay(rawImage)) {
                Overlay overlay = new Overlay();
                // A value is copied only when its key is present, so missing keys keep the
                // Overlay's defaults. Numeric fields use Integer.parseInt and throw on text that
                // is not a number.
                if (rawImage.containsKey("regPoint")) overlay.alignment = rawImage.get("regPoint");
                if (rawImage.containsKey("no-skip")) overlay.noSkip = "true".equals(rawImage.get("no-skip"));
                if (rawImage.containsKey("duration")) overlay.duration = Integer.parseInt(rawImage.get("duration"));
                if (rawImage.containsKey("startTime"))
                    overlay.startTime = Integer.parseInt(rawImage.get("startTime"));

                if (rawImage.containsKey("z-index")) overlay.zIndex = Integer.parseInt(rawImage.get("z-index"));
                // When both keys are present, z-order wins because it is assigned second.
                if (rawImage.containsKey("z-order")) overlay.zIndex = Integer.parseInt(rawImage.get("z-order"));
                if (rawImage.containsKey("stretchToFit"))
                    overlay.stretchToFit = Boolean.parseBoolean(rawImage.get("stretchToFit"));
                if (rawImage.containsKey("id")) overlay.id = rawImage.get("id");

                if (overlays == null)
                    overlays = new ArrayList<Overlay>();

                // The overlay is passed as a Banner, so it also gets the region, source, link and
                // tracking fields.
                setCommonData(rawImage, overlay);
                if (rawImage.containsKey("region")) overlay.id = rawImage.get("id");
                overlays.add(overlay);
            }
        }
        return overlays;
    }

    private void setCommonData(Map<String, String> rawImage, Banner banner) {
        if (rawImage.containsKey("region")) banner.region = rawImage.get("region");
        if (rawImage.containsKey("src")) banner.src = rawImage.get("src");
        if (rawImage.containsKey("guid")) banner.guid = rawImage.get("guid");
        if (rawImage.containsKey("bannerWidth"))
            banner.bannerWidth = Integer.parseInt(rawImage.get("bannerWidth"));
        if (rawImage.containsKey("bannerHeight"))
            banner.bannerHeight = Integer.parseInt(rawImage.get("bannerHeight"));
        if (rawImage.containsKey("impressionUrls"))
            banner.impressionUrls = new ArrayList<String>(Arrays.asList(rawImage.get("impressionUrls").split(",")));
        if (rawImage.containsKey("clickTrackingUrls"))
            banner.clickTrackingUrls = new ArrayList<String>(Arrays.asList(rawImage.get("clickTrackingUrls").split(",")));
        if (rawImage.containsKey("href")) banner.href = rawImage.get("href");
        if (rawImage.containsKey("alt")) banner.alt = rawImage.get("alt");
        if (rawImage.containsKey("target")) banner.target = rawImage.get("target");
        if (rawImage.containsKey("bannerType")) banner.bannerType = rawImage.get("bannerType");
        if (rawImage.containsKey("content")) banner.content = rawImage.get("content");
        // Runs even when the map has no baseURL, in which case null is passed.
        banner.mergeBaseURL(rawImage.get("baseURL"));
    }

    /**
     * An image is an overlay when its region is exactly overlayAd, player or tpPlayer, or when
     * isTopLevelTag is present with any value.
     */
    private boolean isOverlay(Map<String, String> image) {
        String region = image.get("region");
        return ("overlayAd".equals(region) ||
                "player".equals(region) ||
                "tpPlayer".equals(region) ||
                image.get("isTopLevelTag") != null);
    }

    private List<ImageTrack> parseImageTracks(List<Map<String, String>> imageTracks) {
        // Unlike the banner and overlay parsers, this also returns null for an empty list, and it
        // creates one track for every entry.
        if (imageTracks == null || imageTracks.size() == 0) return null;

        List<ImageTrack> tracks = new ArrayList<ImageTrack>();
        for (Map<String, String> imageTrack : imageTracks) {

            ImageTrack track = new ImageTrack();

            if (imageTrack.containsKey("URL"))
                track.URL = imageTrack.get("URL");
            if (imageTrack.containsKey("MIMEtype"))
                track.MIMEtype = imageTrack.get("MIMEtype");
            // Height and width fall back to 0 when present but not a valid integer, instead of
            // throwing; missing keys leave the defaults.
            if (imageTrack.containsKey("height")) {
                Integer h = tryParse(imageTrack.get("height"));
                if (h != null)
                    track.height = h;
                else
                    track.height = 0;
            }
            if (imageTrack.containsKey("width")) {
                Integer w = tryParse(imageTrack.get("width"));
                if (w != null)
                    track.width = w;
                else
                    track.width = 0;
            }

            tracks.add(track);
        }


        return tracks;
    }

    /**
     * Returns null for any text that Integer.valueOf rejects, including null, which it also
     * reports as NumberFormatException.
     */
    private static Integer tryParse(String val) {
        try {
            return Integer.valueOf(val);
        } catch (NumberFormatException e) {
            return null;
        }
    }

}
