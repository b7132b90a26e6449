/*
 * Builds a playlist's clips from its base clips in order, pairing each content clip with a chapter
 * taken from the raw chapter list or, failing that, from its clip begin and end times. Repeats of
 * a guid step through that guid's chapter entries, while each new guid advances the media index.
 * After every clip, the chapters are marked relative from the summed release lengths. Unscheduled
 * base clips are then added, and the first base clip's custom data can flag the playlist as an
 * error.
 */
package com.calbeto.pdk.renderer.processes.managers;

import com.calbeto.pdk.renderer.parsers.ClipParser;
import com.calbeto.pdk.renderer.util.StringUtil;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.BaseClipRaw;
import com.calbeto.pdk.smil.api.shared.data.Chapter;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.CustomData;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RenderPlaylistProcess
{
    StringUtil stringUtil;

    public RenderPlaylistProcess()
    {
        this.stringUtil = new StringUtil();
    }
    
    public Playlist renderPlaylist(Playlist playlist)
    {
        List<BaseClip> baseClips = new ArrayList<BaseClip>(playlist.getBaseClips());

        // Counts how often each guid has been seen, and the count picks which raw chapter entry
        // the next repeat uses.
        Map<String, Integer> guids = new HashMap<String,Integer>();
        int chapterIndex;
        // Starts at -1, so the first distinct guid gets media index 0.
        int mediaIndex = -1;
        Iterator<BaseClip> bcit;


        Map<String, Number> bcLengths = new HashMap<String, Number>();
        for (bcit = baseClips.iterator(); bcit.hasNext();)
        {
            BaseClip bc = bcit.next();
            Chapter chapter = null;
            // Ads get no chapter and leave the guid counts and the media index unchanged.
            if ( !bc.isAd())
            {
                chapterIndex = 0;
                String bcGuid = bc.getGuid();

                // if the guid doesn't exist, set it
                if ( !guids.containsKey(bcGuid))
                {
                    guids.put(bcGuid, 1);
                    mediaIndex++;
                }
                // if it exists, then up the count
                else
                {
                    int count = guids.get(bcGuid);
                    // Post-increment: the second sighting reads count 1, uses chapter entry 1 and
                    // stores 2, and the third uses entry 2.
                    chapterIndex = count++;
                    guids.put(bcGuid, count);
                }

                Map<String, String> chapterInfo = null;
                BaseClipRaw rawData = bc.getRawData();
                List<Map<String,String>> chapters = rawData.chapters;
                // A repeat of the guid with no chapter entry of its own falls back to its clip
                // times.
                if ( chapters != null && chapterIndex < chapters.size())
                {
                    chapterInfo = chapters.get(chapterIndex);
                }

                // Keyed by guid, so a repeated guid replaces its earlier length and each distinct
                // guid is summed once.
                bcLengths.put(bcGuid, bc.getReleaseLength());

                if (chapterInfo != null)
                {
                    chapter = new Chapter();
                    chapter.setStartTime(stringUtil.timeToMillis(chapterInfo.get("startTime")));
                    // A missing endTime makes the chapter run to the end of the release.
                    chapter.setEndTime(( (chapterInfo.get("endTime") != null) ? stringUtil.timeToMillis(chapterInfo.get("endTime"))
                                : bc.getReleaseLength()));

                    chapter.setTitle(chapterInfo.get("title"));
                }
                else
                {
                    final int clipBegin = bc.getClipBegin();
                    final int clipEnd = bc.getClipEnd();
                    // Only a positive clip begin or end creates a chapter. With both at zero or
                    // below, the clip gets none.
                    if (clipBegin > 0 || clipEnd > 0)
                    {
                        chapter = new Chapter();
                        chapter.setStartTime(clipBegin);
                        chapter.setEndTime(clipEnd);
                    }
                    else if (chapter != null && chapter.getEndTime() <= chapter.getStartTime())
                    {
                        chapter.setEndTime(bc.getReleaseLength());
                    }

                    if (chapter != null) chapter.setMediaIndex(mediaIndex);
                }
            }

            // The chapter is null for ads and for content with neither a chapter entry nor clip
            // times.
            Clip clip = ClipParser.getInstance().createClipFromBaseClip(bc, chapter);
            playlist.addClip(clip);

            // mark the chapters as relative when the summed release lengths are shorter than the aggregate length
            int aggLength = 0;
            for (String guid : bcLengths.keySet())
            {
                aggLength += bcLengths.get(guid).intValue();
            }

            // getChapters() must not be null here. Example: lengths 60000 and 40000 against an
            // aggregate of 120000 set relative. It is set again after each clip, so the last clip's
            // full sums decide.
            playlist.getChapters().setRelative(aggLength < playlist.getChapters().getAggregateLength());
        }

        List<BaseClip> unscheduled = playlist.getRawData().unscheduledBaseClips;
        if (unscheduled != null)
        {
            for (int i = 0, len = unscheduled.size(); i < len; i++)
            {
                playlist.addUnscheduledClip(ClipParser.getInstance().createClipFromBaseClip(unscheduled.get(i)));
            }
        }

        // This rereads the playlist's base clips, not the copy, and the isException flag is
        // checked only on the first one.
        BaseClip bc0 = playlist.getBaseClips().get(0);
        if (bc0 != null)
        {
            CustomData cd = bc0.getContentCustomData();
            if (cd != null)
            {
                String isException = cd.getValue("isException", true);
                // Only the exact string "true" sets the error, and any other value leaves it as it
                // was.
                if ("true".equals(isException))
                    playlist.setError(true);
            }
        }

        return playlist;
    }
    
}
