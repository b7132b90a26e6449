package com.calbeto.pdk.smil.api.shared.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calbeto.pdk.renderer.util.StringUtil;

import org.junit.Test;

public class PlaylistTest {

    @Test
    public void addClipIndexesTheClipAndFeedsTheChapterList() {
        Playlist playlist = new Playlist();
        Clip ad = new Clip();
        Clip content = new Clip();
        Chapter chapter = new Chapter();
        chapter.setStartTime(15000);
        chapter.setEndTime(35000);
        content.setChapter(chapter);

        playlist.addClip(ad);
        playlist.addClip(content);

        assertEquals(0, ad.getClipIndex());
        assertEquals(1, content.getClipIndex());
        assertEquals(1, playlist.getChapters().getChapters().size());
        assertEquals(20000, playlist.getChapters().getAggregateLength());
        assertNull(playlist.getTitle());
    }

    @Test
    public void findDurationReadsTheRawDuration() {
        BaseClip bc = new BaseClip();
        StringUtil stringUtil = new StringUtil();
        assertNull(stringUtil.findDuration(bc));
        bc.getRawData().dur = "1:30";
        assertEquals(Integer.valueOf(90000), stringUtil.findDuration(bc));
    }
}
