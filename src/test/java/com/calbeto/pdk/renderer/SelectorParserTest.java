/*
 * Parses an HLS release with ad tags through SelectorParser and checks the Playlist it builds. The
 * checks cover clips in stream order with ad flags and millisecond times, chapters made from the
 * content runs, ad tracking, click-through and companion data, a live release without an end-list
 * tag, and an exception release. The parser gets a playlist parser and a PostProcessor from a
 * Guice injector bound to the default URL decoder, formatter and playlist parser; its second
 * argument is null. parseAsync answers through a callback, and the helper requires that callback
 * to have run before parseAsync returns.
 */
package com.calbeto.pdk.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calbeto.pdk.renderer.parsers.IPlaylistParser;
import com.calbeto.pdk.renderer.parsers.m3u8.PlaylistParserDefaultImpl;
import com.calbeto.pdk.renderer.parsers.m3u8.domain.formatter.DecimalFormatterAndroid;
import com.calbeto.pdk.renderer.parsers.m3u8.domain.formatter.IFormatter;
import com.calbeto.pdk.renderer.processes.PostProcessor;
import com.calbeto.pdk.renderer.processes.managers.decoder.IUrlDecoder;
import com.calbeto.pdk.renderer.processes.managers.decoder.UrlDecoderDefaultImpl;
import com.calbeto.pdk.smil.api.shared.data.Banner;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Chapter;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.api.shared.data.TrackingUrl;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectorParserTest {
    private static final String URL = "http://localhost/release.m3u8";

    /**
     * Discontinuity tags split the segments into five clips: pre-roll pre1 of 10 s, pre-roll pre2
     * of 5 s, content of two 10 s segments, mid-roll mid1 of 15 s, and content of 30 s. The VAST
     * tags before an EXTINF describe the clip that segment starts. The title holds an escaped
     * ampersand, and the complete-tracking URL holds commas and a semicolon.
     */
    private static final String RELEASE = "#EXTM3U\n"
            + "#EXT-X-VERSION:3\n"
            + "#EXT-X-TARGETDURATION:30\n"
            + "#EXT-X-VAST-VIDEO:pre-roll\n"
            + "#EXT-X-VAST-ID:pre1\n"
            + "#EXT-X-VAST-TITLE:Fish &amp; chips\n"
            + "#EXT-X-VAST-IMPRESSION:http://localhost/imp?a=1\n"
            + "#EXT-X-VAST-VIDEO-TRACKING:firstQuartile,http://localhost/q1\n"
            + "#EXT-X-VAST-VIDEO-TRACKING:complete,http://localhost/c?x=1,2;y=3\n"
            + "#EXT-X-VAST-VIDEO-CLICK-THROUGH:http://localhost/landing\n"
            + "#EXT-X-VAST-VIDEO-CLICK-TRACKING:http://localhost/clicked\n"
            + "#EXT-X-VAST-COMPANION:ID=\"comp1\",WIDTH=\"300.0\",HEIGHT=\"250\"\n"
            + "#EXT-X-VAST-COMPANION-STATIC-RESOURCE:image/png,http://localhost/c.png\n"
            + "#EXTINF:10.0,\n"
            + "pre1.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#EXT-X-VAST-VIDEO:pre-roll\n"
            + "#EXT-X-VAST-ID:pre2\n"
            + "#EXTINF:5.0,\n"
            + "pre2.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#EXTINF:10.0,\n"
            + "chapter1a.ts\n"
            + "#EXTINF:10.0,\n"
            + "chapter1b.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#EXT-X-VAST-VIDEO:mid-roll\n"
            + "#EXT-X-VAST-ID:mid1\n"
            + "#EXTINF:15.0,\n"
            + "mid1.ts\n"
            + "#EXT-X-DISCONTINUITY\n"
            + "#EXTINF:30.0,\n"
            + "chapter2.ts\n";

    /**
     * The end-list tag is kept apart so the live test can parse the same release without it.
     */
    private static final String ENDLIST = "#EXT-X-ENDLIST\n";

    private SelectorParser selectorParser;

    @Before
    public void setUp() {
        Injector injector = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(IUrlDecoder.class).to(UrlDecoderDefaultImpl.class);
                bind(IFormatter.class).to(DecimalFormatterAndroid.class);
                bind(IPlaylistParser.class).to(PlaylistParserDefaultImpl.class);
            }
        });
        // The null second argument is passed as is; none of these tests needs it.
        selectorParser = new SelectorParser(injector.getInstance(IPlaylistParser.class), null,
                injector.getInstance(PostProcessor.class));
    }

    private Playlist parse(String text) {
        // A one-element array lets the anonymous callback hand the playlist out. The null check
        // then fails the test if the callback had not run on this thread by the time parseAsync
        // returned.
        final Playlist[] result = new Playlist[1];
        selectorParser.parseAsync(text, URL, new ISelectorParser.ICallback() {
            @Override
            public void onComplete(Playlist playlist) {
                result[0] = playlist;
            }
        });
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void clipsStandInStreamOrderWithAdFlagsAndTimes() {
        Playlist playlist = parse(RELEASE + ENDLIST);

        assertFalse(playlist.isError());
        List<Clip> clips = playlist.getClips();
        assertEquals(5, clips.size());
        assertEquals(5, playlist.getBaseClips().size());
        // Durations accumulate in milliseconds: 0-10000, 10000-15000, content 15000-35000 from its
        // two 10 s segments, 35000-50000, then 50000-80000. Each length is end minus start.
        assertClip(clips.get(0), 0, true, 0, 10000);
        assertClip(clips.get(1), 1, true, 10000, 15000);
        assertClip(clips.get(2), 2, false, 15000, 35000);
        assertClip(clips.get(3), 3, true, 35000, 50000);
        assertClip(clips.get(4), 4, false, 50000, 80000);
        // Every clip points at the release URL, and its base clip repeats the clip's index and
        // times.
        for (Clip clip : clips) {
            assertEquals(URL, clip.getURL());
            assertEquals(clip.getClipIndex(), clip.getBaseClip().getSmilIndex());
            assertEquals(clip.getStartTime(), clip.getBaseClip().getClipBegin());
            assertEquals(clip.getEndTime(), clip.getBaseClip().getClipEnd());
        }
        assertEquals("pre1", clips.get(0).getBaseClip().getGuid());
        // The escaped entity in the title is turned into a plain ampersand.
        assertEquals("Fish & chips", clips.get(0).getBaseClip().getTitle());
        // A content base clip reports the whole release's 80000 ms as its length and carries the
        // HLS MIME type.
        assertEquals(80000, clips.get(2).getBaseClip().getReleaseLength());
        assertEquals("application/x-mpegurl", clips.get(2).getBaseClip().getType());
    }

    @Test
    public void contentChaptersFormTheChapterList() {
        Playlist playlist = parse(RELEASE + ENDLIST);

        List<Chapter> chapters = playlist.getChapters().getChapters();
        assertEquals(2, chapters.size());
        // Chapter one covers stream 15000-35000 and starts the chapter timeline at 0. Chapter two
        // covers 50000-80000 and starts at 20000, the first chapter's length. The total is 20000 +
        // 30000 = 50000.
        assertEquals(15000, chapters.get(0).getStartTime());
        assertEquals(35000, chapters.get(0).getEndTime());
        assertEquals(0, chapters.get(0).getAggregateStartTime());
        assertEquals(50000, chapters.get(1).getStartTime());
        assertEquals(80000, chapters.get(1).getEndTime());
        assertEquals(20000, chapters.get(1).getAggregateStartTime());
        assertEquals(50000, playlist.getChapters().getAggregateLength());
        // Each content clip links to the chapter made from it.
        assertEquals(chapters.get(0), playlist.getClips().get(2).getChapter());
        assertEquals(chapters.get(1), playlist.getClips().get(4).getChapter());
    }

    @Test
    public void adsCarryTrackingClickThroughAndCompanions() {
        Playlist playlist = parse(RELEASE + ENDLIST);
        BaseClip ad = playlist.getBaseClips().get(0);

        // There are three entries in tag order, the impression first and then the two video
        // events. The complete URL keeps its comma and semicolon, so a tracking line is split only
        // at its first comma.
        List<TrackingUrl> tracking = ad.getTrackingURLs();
        assertEquals(3, tracking.size());
        assertEquals(2, tracking.get(0).triggerType);
        assertEquals(5, tracking.get(0).triggerValue.intValue());
        assertEquals("http://localhost/imp?a=1", tracking.get(0).URL);
        assertEquals(0, tracking.get(1).triggerType);
        assertEquals(25.0, tracking.get(1).triggerValue.doubleValue(), 0);
        assertEquals("http://localhost/q1", tracking.get(1).URL);
        assertEquals(90.0, tracking.get(2).triggerValue.doubleValue(), 0);
        assertEquals("http://localhost/c?x=1,2;y=3", tracking.get(2).URL);

        // The click-through becomes the more-info link, and the click-tracking URL becomes its
        // first click-tracking entry.
        assertEquals("http://localhost/landing", ad.getMoreInfo().href);
        assertEquals("http://localhost/clicked", ad.getMoreInfo().clickTrackingUrls.get(0));

        List<Banner> banners = ad.getBanners();
        assertEquals(1, banners.size());
        assertEquals("comp1", banners.get(0).guid);
        // The WIDTH value "300.0" comes back as the integer 300. The static-resource line is split
        // at its first comma into the banner's type and source.
        assertEquals(300, banners.get(0).bannerWidth.intValue());
        assertEquals(250, banners.get(0).bannerHeight.intValue());
        assertEquals("image/png", banners.get(0).bannerType);
        assertEquals("http://localhost/c.png", banners.get(0).src);
    }

    @Test
    public void withoutEndListTheReleaseIsLive() {
        // Without the end-list tag the same five clips appear, but the last content clip becomes
        // open-ended.
        Playlist playlist = parse(RELEASE);

        assertFalse(playlist.isError());
        assertEquals(5, playlist.getClips().size());
        Clip last = playlist.getClips().get(4);
        assertFalse(last.isAd());
        assertEquals(50000, last.getStartTime());
        // The last clip's release length and length both become Integer.MAX_VALUE, and its
        // expression is "nonstop". Earlier clips keep their times: clip 2 still ends at 35000.
        assertEquals(Integer.MAX_VALUE, last.getBaseClip().getReleaseLength());
        assertEquals("nonstop", last.getBaseClip().getExpression());
        assertEquals(Integer.MAX_VALUE, last.getLength());
        assertEquals(35000, playlist.getClips().get(2).getEndTime());
    }

    @Test
    public void anExceptionReleaseIsAnErrorPlaylist() {
        // The TP tags with no segments describe an exception release.
        Playlist playlist = parse("#EXTM3U\n"
                + "#EXT-X-TP-IS-EXCEPTION:true\n"
                + "#EXT-X-TP-EXCEPTION:GeoLocationBlocked\n"
                + "#EXT-X-TP-TITLE:Not available\n"
                + "#EXT-X-TP-DESCRIPTION:This content is not available in your location.\n"
                + "#EXT-X-TP-RESPONSE-CODE:403\n"
                + "#EXT-X-ENDLIST\n");

        // Such a release gives an error playlist with no clips and one base clip. That base clip
        // holds the title and description, with the exception, response code and exception flag
        // stored as text in custom data.
        assertTrue(playlist.isError());
        assertTrue(playlist.getClips().isEmpty());
        BaseClip bc = playlist.getBaseClips().get(0);
        assertEquals("Not available", bc.getTitle());
        assertEquals("This content is not available in your location.", bc.getDescription());
        assertEquals("GeoLocationBlocked", bc.getContentCustomData().getValue("exception", false));
        assertEquals("403", bc.getContentCustomData().getValue("responseCode", false));
        assertEquals("true", bc.getContentCustomData().getValue("isException", false));
    }

    /**
     * Besides index, ad flag and times, this also checks that the length is end minus start.
     */
    private static void assertClip(Clip clip, int index, boolean ad, int start, int end) {
        assertEquals(index, clip.getClipIndex());
        assertEquals(ad, clip.isAd());
        assertEquals(start, clip.getStartTime());
        assertEquals(end, clip.getEndTime());
        assertEquals(end - start, clip.getLength());
    }
}
