/*
 * Drives ContentMonitorDefaultImpl, built over a ContentSequencerDefaultImpl, through play,
 * update, getPlaybackPosition and seek for two chapters of one stitched stream. It records every
 * ChapterChange that the monitor's seek handler fires. play must come first, because positions are
 * resolved against the contents it receives. Kernel positions are stream times that include the
 * ads; playback positions are on the chapter timeline, which leaves the ads out.
 */
package com.calbeto.pdk.chapters.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.chapters.api.data.ChapterChange;
import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.contentsequencer.api.data.ContentChange;
import com.calbeto.pdk.contentsequencer.impl.core.ContentSequencerDefaultImpl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One stitched stream: a pre-roll ad 0-30000, chapter 1 at 30000-60000, a mid-roll ad
 * 60000-90000, chapter 2 at 90000-120000. On the chapter timeline the chapters are 0-30000 and
 * 30000-60000.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentMonitorDefaultImplTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time. Tests clear
     * it after play to drop the change that play itself fires.
     */
    private final List<ChapterChange> fired = new ArrayList<ChapterChange>();
    private ContentMonitorDefaultImpl monitor;
    private Content first;
    private Content second;

    @Before
    public void setUp() throws Exception {
        URL url = new URL("http://localhost/release.m3u8");
        // First chapter: timeline 0-30000, stream 30000-60000, clip 1. Second chapter: timeline
        // 30000-60000, stream 90000-120000, clip 3.
        first = new Content(0, 30000, 30000, 60000, 1, url, false, "video/mp4");
        second = new Content(30000, 60000, 90000, 120000, 3, url, false, "video/mp4");
        monitor = new ContentMonitorDefaultImpl(new ContentSequencerDefaultImpl());
        monitor.getSeekHandler().addValueChangeHandler(new ValueChangeHandler<ChapterChange>() {
            @Override
            public void onValueChange(ValueChangeEvent<ChapterChange> event) {
                fired.add(event.getValue());
            }
        });
    }

    @Test
    public void playFiresTheFirstChapter() throws Exception {
        // play returns a change that holds only the first content, and fires one chapter change
        // for it.
        ContentChange change = monitor.play(Arrays.asList(first, second));

        assertEquals(1, change.getContents().size());
        assertTrue(change.getContents().contains(first));
        assertEquals(1, fired.size());
        assertSame(first, fired.get(0).getContent());
        assertSame(first, monitor.getCurrentChapter().getContent());
    }

    @Test
    public void positionUpdatesAcrossAChapterEndFireOneChapterChange() throws Exception {
        monitor.play(Arrays.asList(first, second));
        fired.clear();

        // Steps of 500 ms run from 30000 to 100000. They pass the first chapter's end at 60000,
        // cross the mid-roll from 60000 to 90000 and enter the second chapter. Exactly one change
        // must fire, for the second chapter: not one per step and none for the ad gap.
        for (long kernelPosition = 30000; kernelPosition <= 100000; kernelPosition += 500) {
            monitor.update(kernelPosition);
        }

        assertEquals(1, fired.size());
        assertSame(second, fired.get(0).getContent());
        assertSame(second, monitor.getCurrentChapter().getContent());
    }

    @Test
    public void kernelPositionsMapToTheChapterTimeline() throws Exception {
        monitor.play(Arrays.asList(first, second));

        // 10000 lies in the pre-roll, before any chapter, so it maps to 0. 40000 is 10000 into
        // chapter one. 75000 is in the mid-roll and maps to 30000, where chapter one ends. 105000
        // is 15000 into chapter two, so 30000 + 15000 = 45000.
        assertEquals(0, monitor.getPlaybackPosition(10000));
        assertEquals(10000, monitor.getPlaybackPosition(40000));
        assertEquals(30000, monitor.getPlaybackPosition(75000));
        assertEquals(45000, monitor.getPlaybackPosition(105000));
    }

    @Test
    public void seekGivesTheKernelPositionInsideTheRightChapter() throws Exception {
        monitor.play(Arrays.asList(first, second));
        fired.clear();

        // 45000 on the timeline is 15000 into chapter two, whose stream start is 90000, giving
        // 105000. The change lists chapter two because the seek entered it.
        ContentChange change = monitor.seek(45000);
        assertEquals(105000, change.getChangedAtPosition());
        assertTrue(change.getContents().contains(second));
        assertEquals(1, fired.size());
        assertSame(second, fired.get(0).getContent());

        // 50000 stays in chapter two: 90000 + 20000 = 110000. No chapter is entered, so the
        // contents list is empty.
        change = monitor.seek(50000);
        assertEquals(110000, change.getChangedAtPosition());
        assertTrue(change.getContents().isEmpty());

        // Seeking back to 10000 gives 30000 + 10000 = 40000 and makes chapter one current again.
        change = monitor.seek(10000);
        assertEquals(40000, change.getChangedAtPosition());
        assertSame(first, monitor.getCurrentChapter().getContent());
    }
}
