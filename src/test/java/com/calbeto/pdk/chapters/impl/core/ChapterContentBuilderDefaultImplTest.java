/*
 * Feeds ChapterContentBuilderDefaultImpl base clips in which ads and content of one stream
 * alternate. It checks the Content list the builder returns: one entry per content clip, each
 * giving its start and end on a timeline without ads, its absolute start and end in the stream,
 * and the index of the clip it came from. Every content clip shares one chapters list, read from
 * its raw data as startTime and endTime strings in milliseconds. The builder must therefore match
 * each repeat of the content to its own chapter, or fall back to the clip's own times.
 */
package com.calbeto.pdk.chapters.impl.core;

import static org.junit.Assert.assertEquals;

import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.error.impl.core.HasPlayerExceptionListenerDefaultImpl;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChapterContentBuilderDefaultImplTest {
    /**
     * Ads and content all point at this one stream, as in a stitched release.
     */
    private static final String URL = "http://localhost/release.m3u8";

    @Test
    public void contentsLieEndToEndWithoutTheAds() {
        List<Map<String, String>> chapters = new ArrayList<Map<String, String>>();
        chapters.add(chapter("30000ms", "60000ms"));
        chapters.add(chapter("90000ms", "120000ms"));

        Playlist playlist = new Playlist();
        playlist.getBaseClips().add(ad(0, 30000));
        playlist.getBaseClips().add(content(chapters));
        playlist.getBaseClips().add(ad(60000, 90000));
        playlist.getBaseClips().add(content(chapters));

        // The ads sit at indexes 0 and 2, so the contents come from indexes 1 and 3. The second
        // chapter's timeline starts where the first ended, at 30000, and runs its 30000 ms to
        // 60000.
        List<Content> contents = new ChapterContentBuilderDefaultImpl(new HasPlayerExceptionListenerDefaultImpl()).build(playlist.getBaseClips());

        assertEquals(2, contents.size());
        // The arguments are the timeline start and end, then the stream start and end, then the
        // smil index.
        assertContent(contents.get(0), 0, 30000, 30000, 60000, 1);
        assertContent(contents.get(1), 30000, 60000, 90000, 120000, 3);
    }

    @Test
    public void aRepeatOfTheContentWithNoChapterOfItsOwnTakesItsClipTimes() {
        List<Map<String, String>> chapters = new ArrayList<Map<String, String>>();
        chapters.add(chapter("0ms", "30000ms"));
        BaseClip rest = content(chapters);
        // The only chapter covers 0-30000, the first content, so this third clip has no chapter of
        // its own and only its clip begin and end locate it.
        rest.setClipBegin(60000);
        rest.setClipEnd(90000);

        Playlist playlist = new Playlist();
        playlist.getBaseClips().add(content(chapters));
        playlist.getBaseClips().add(ad(30000, 60000));
        playlist.getBaseClips().add(rest);

        List<Content> contents = new ChapterContentBuilderDefaultImpl(new HasPlayerExceptionListenerDefaultImpl()).build(playlist.getBaseClips());

        assertEquals(2, contents.size());
        // The timeline resumes at 30000, the end of the first chapter, and adds the clip's 90000 -
        // 60000 = 30000 ms. Its smil index is 2, its place in the list.
        assertContent(contents.get(1), 30000, 60000, 60000, 90000, 2);
    }

    /**
     * Checks all five positional values of one Content in the order of its constructor-like
     * arguments.
     */
    private static void assertContent(Content content, long start, long end, long absoluteStart, long absoluteEnd, int smilIndex) {
        assertEquals(start, content.getStartTime());
        assertEquals(end, content.getEndTime());
        assertEquals(absoluteStart, content.getAbsoluteStartTime());
        assertEquals(absoluteEnd, content.getAbsoluteEndTime());
        assertEquals(smilIndex, content.getSmilIndex());
    }

    private static Map<String, String> chapter(String startTime, String endTime) {
        Map<String, String> chapter = new HashMap<String, String>();
        chapter.put("startTime", startTime);
        chapter.put("endTime", endTime);
        return chapter;
    }

    private static BaseClip ad(int clipBegin, int clipEnd) {
        BaseClip baseClip = new BaseClip();
        baseClip.setURL(URL);
        baseClip.setAd(true);
        baseClip.setClipBegin(clipBegin);
        baseClip.setClipEnd(clipEnd);
        return baseClip;
    }

    private static BaseClip content(List<Map<String, String>> chapters) {
        BaseClip baseClip = new BaseClip();
        baseClip.setURL(URL);
        baseClip.setGuid("release");
        baseClip.setReleaseLength(150000);
        // The same list object is stored in every content clip that a test builds, so all repeats
        // see identical chapters.
        baseClip.getRawData().chapters = chapters;
        return baseClip;
    }
}
