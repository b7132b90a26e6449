/*
 * Converts a base clip's raw clip begin and end strings to milliseconds. For a playlist with
 * chapters, it finds the first non-ad base clip and logs the aggregate times before and after
 * which playback is discarded. The playlist is returned as received.
 */
package com.calbeto.pdk.renderer.processes.managers;

import com.calbeto.pdk.renderer.util.StringUtil;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.BaseClipRaw;
import com.calbeto.pdk.smil.api.shared.data.ChapterList;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.util.log.debug.Debug;

import java.util.List;

public class JumpManager
{
    private final StringUtil stringUtil = new StringUtil();

    /**
     * Only values present in the raw data are converted. A null clipBegin or clipEnd leaves the
     * clip's current value, and the same object is returned.
     */
    public BaseClip processBaseClip(BaseClip baseClip)
    {
        BaseClipRaw raw = baseClip.getRawData();

        if (raw.clipBegin != null)
        {
            baseClip.setClipBegin(stringUtil.timeToMillis(raw.clipBegin));
        }

        if (raw.clipEnd != null)
        {
            baseClip.setClipEnd(stringUtil.timeToMillis(raw.clipEnd));
        }
        return baseClip;
    }

    public Playlist renderPlaylist(Playlist playlist)
    {
        ChapterList chapters = playlist.getChapters();
        // With no chapters, or a zero aggregate length, there is no timeline to offset clip times
        // against.
        if (chapters == null || chapters.getAggregateLength() == 0) return playlist;

        BaseClip lastBC = null;

        int startTime= -1;
        int endTime = -1;

        List<Clip> clips = playlist.getClips();
        int i, len;
        // get the first base clip and any clip begins
        for (i = 0, len = clips.size(); i < len; i++)
        {
            BaseClip bc = clips.get(i).getBaseClip();
            // Ads are skipped, and the loop stops at the first content base clip it finds.
            if ( !bc.isAd() && !bc.equals(lastBC) )
            {
                lastBC = bc;
                Clip clip = clips.get(i);
                int clipBegin = bc.getClipBegin();
                if (clipBegin > 0)
                {
                    // Clip times are offsets inside the chapter, so they are shifted by the
                    // chapter's aggregate start. A chapter starting at 30000 with clipBegin 5000
                    // gives 35000.
                    startTime = clip.getChapter().getAggregateStartTime() + clipBegin;
                    Debug.get().info("discarding playback before: " + startTime, "JumpManager");
                }
                if (bc.getClipEnd() > 0)
                {
                    endTime = clip.getChapter().getAggregateStartTime() + bc.getClipEnd();
                    Debug.get().info("discarding playback after: " + endTime, "JumpManager");
                }
                break;
            }
        }

        return playlist;
    }
}
