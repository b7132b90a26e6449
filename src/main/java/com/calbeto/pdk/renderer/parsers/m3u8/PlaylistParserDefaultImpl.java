/*
 * Reads the release text in one pass and sorts each tag into the current line group, the running
 * EXTINF total or the exception fields; segment URIs are ignored. Each discontinuity closes a
 * group and records the running total as its end. After the pass, either an error playlist is
 * returned, or each group with segments becomes a BaseClip spanning its recorded bounds. One
 * LineClipGroupProvider per parse supplies the groups and ties them to a single shared content
 * clip.
 */
package com.calbeto.pdk.renderer.parsers.m3u8;

import com.calbeto.pdk.renderer.parsers.IPlaylistParser;
import com.calbeto.pdk.renderer.parsers.m3u8.enums.LineType;
import com.calbeto.pdk.renderer.parsers.m3u8.injection.LineClipGroupProvider;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.CustomData;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Parses an M3U8 release into a raw Playlist. EXT-X-DISCONTINUITY splits the media into line
 * groups, and the EXTINF durations place each group in the stream. A group with an ad-start tag
 * is an ad; the other groups are the chapters of one content clip. Every clip plays the release
 * URL. Without EXT-X-ENDLIST the release is live. EXT-X-TP-IS-EXCEPTION:true gives an error
 * playlist instead.
 */
public class PlaylistParserDefaultImpl implements IPlaylistParser {

    static final String MIME_TYPE = "application/x-mpegurl";

    private final Provider<LineClipGroupProvider> lineClipGroupProviderProvider;

    @Inject
    public PlaylistParserDefaultImpl(Provider<LineClipGroupProvider> lineClipGroupProviderProvider) {
        this.lineClipGroupProviderProvider = lineClipGroupProviderProvider;
    }

    @Override
    public Playlist parsePlaylist(String rawBlob, String releaseUrl) {
        Playlist playlist = new Playlist();
        playlist.selectorVersion = 2.0;

        BaseClip content = new BaseClip();
        content.setURL(releaseUrl);
        content.setGuid(releaseUrl);
        content.setType(MIME_TYPE);
        // Chapter groups append to this list, so it must exist before any group builds its clip.
        content.getRawData().chapters = new ArrayList<Map<String, String>>();

        LineClipGroupProvider groupProvider = lineClipGroupProviderProvider.get();
        // Set before any group is taken from the provider, so that groups can be built around this
        // content clip.
        groupProvider.setSharedChapterClip(content);

        List<LineClipGroup> groups = new ArrayList<LineClipGroup>();
        // bounds[i] is where group i starts and bounds[i+1] is where it ends, in ms. It starts
        // with 0 and gains one entry per closed group, so it stays one longer than groups.
        List<Integer> bounds = new ArrayList<Integer>();
        // Running stream time in seconds, summed from EXTINF durations. It is rounded to ms only
        // when a bound is recorded, so rounding per segment never adds up.
        double seconds = 0;
        boolean ended = false;
        Map<String, String> exception = new HashMap<String, String>();

        LineClipGroup group = groupProvider.get();
        bounds.add(0);
        String[] lines = rawBlob.split("\r?\n");
        for (String line : lines) {
            line = line.trim();
            // Segment URI lines and blank lines stop here, so only tags are handled.
            if (!line.startsWith("#")) continue;
            String body = line.substring(1);
            int colon = body.indexOf(':');
            // The tag name runs up to the first colon and the value follows it; a bare tag with no
            // colon gets an empty value.
            LineType type = LineType.getByIdentifier(colon < 0 ? body : body.substring(0, colon));
            String value = colon < 0 ? "" : body.substring(colon + 1).trim();
            // Tags that getByIdentifier returns null for are skipped.
            if (type == null) continue;

            switch (type) {
                case START_ADD_CLIP_TIME:
                    int comma = value.indexOf(',');
                    // An EXTINF value is a duration, a comma and a title; only the duration
                    // counts, so "9.009," adds 9.009 s. A value that is not a number throws
                    // NumberFormatException out of parsePlaylist.
                    seconds += Double.parseDouble(comma < 0 ? value : value.substring(0, comma));
                    group.addLine(type, value);
                    break;
                case CLIP_END:
                    // A discontinuity ends the current group at the running time and starts a new
                    // one.
                    groups.add(group);
                    bounds.add(toMillis(seconds));
                    group = groupProvider.get();
                    break;
                case PLAYLIST_END:
                    ended = true;
                    break;
                case IS_EXCEPTION:
                    // Only "true", in any letter case, marks an exception; the other exception
                    // tags are kept either way but matter only then.
                    if ("true".equalsIgnoreCase(value)) {
                        exception.put("isException", "true");
                    }
                    break;
                case EXCEPTION_NAME:
                case EXCEPTION_TITLE:
                case EXCEPTION_DESCRIPTION:
                case EXCEPTION_CODE:
                    exception.put(exceptionKey(type), value);
                    break;
                default:
                    group.addLine(type, value);
                    break;
            }
        }
        // The group still open at the end of the text is closed here, even with no segments.
        // Example: EXTINF 10, EXTINF 10, a discontinuity and EXTINF 6 give groups of 2 and 1
        // segments, with bounds 0, 20000 and 26000.
        groups.add(group);
        bounds.add(toMillis(seconds));

        // An exception wins over any media: the groups and times are dropped and only the error
        // clip is returned.
        if ("true".equals(exception.get("isException"))) {
            return errorPlaylist(playlist, exception, releaseUrl);
        }

        // A finished release lasts its summed time; a live one gets Integer.MAX_VALUE, which makes
        // "2147483647ms".
        content.getRawData().dur = (ended ? toMillis(seconds) : Integer.MAX_VALUE) + "ms";

        int last = groups.size() - 1;
        while (last >= 0 && groups.get(last).isEmpty()) last--;
        for (int i = 0; i <= last; i++) {
            LineClipGroup g = groups.get(i);
            // Empty groups in the middle are skipped too, but their bounds still count, so later
            // clips keep their true times.
            if (g.isEmpty()) continue;
            int end = bounds.get(i + 1);
            // A live release's last chapter stays open: the stream goes on past what is listed.
            boolean open = !ended && i == last && !g.isAd();
            // An open chapter gets -1, which LineClipGroup turns into a chapter with no endTime;
            // ad groups always get a real end.
            BaseClip bc = g.toBaseClip(releaseUrl, bounds.get(i), open ? -1 : end);
            if (open) bc.setExpression("nonstop");
            playlist.getBaseClips().add(bc);
        }
        return playlist;
    }

    /**
     * Reuses the given playlist. Title and description stay null if their tags were absent, and
     * every collected key, "isException" included, goes into the content custom data.
     */
    private Playlist errorPlaylist(Playlist playlist, Map<String, String> exception, String releaseUrl) {
        BaseClip bc = new BaseClip();
        bc.setURL(releaseUrl);
        bc.setTitle(exception.get("title"));
        bc.setDescription(exception.get("description"));
        CustomData customData = new CustomData();
        for (String key : exception.keySet()) {
            customData.addValue(key, exception.get(key));
        }
        bc.setContentCustomData(customData);
        playlist.getBaseClips().add(bc);
        playlist.setError(true);
        return playlist;
    }

    /**
     * Called only for the four exception tags, so only EXCEPTION_CODE reaches the default and maps
     * to "responseCode".
     */
    private static String exceptionKey(LineType type) {
        switch (type) {
            case EXCEPTION_NAME:
                return "exception";
            case EXCEPTION_TITLE:
                return "title";
            case EXCEPTION_DESCRIPTION:
                return "description";
            default:
                return "responseCode";
        }
    }

    private static int toMillis(double seconds) {
        // Rounds to the nearest ms, so 9.9999 s gives 10000.
        return (int) Math.round(seconds * 1000);
    }
}
