/*
 * Turns a base clip's raw subtitle entries into Subtitles records, skipping any entry whose type
 * is not in a fixed supported list. Each kept entry passes its src, lang and type to the record,
 * along with a flag set for text/vtt. The clip's subtitle list is replaced only when at least one
 * entry is kept.
 */
package com.calbeto.pdk.renderer.processes.managers;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.BaseClipRaw;
import com.calbeto.pdk.smil.api.shared.data.Subtitles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SubtitlesBaseClipParser
{
    public BaseClip processBaseClip(BaseClip baseClip)
    {
        BaseClipRaw raw = baseClip.getRawData();
        List<Map<String,String>> rawSubtitles = raw.availableSubtitles;
        if (rawSubtitles != null)
        {
            List<Subtitles> subs = new ArrayList<Subtitles>();
            Map<String,String> rawSubtitle = null;
            Subtitles rec = null;
            boolean videoTrackSubtitle = false;
            for (Iterator<Map<String,String> > it = rawSubtitles.iterator(); it.hasNext();)
            {
                rawSubtitle = it.next();

                // before we initialize this subtitle record, check if this subtitleType is unsupported
                if (checkForUnsupportedSubtitles(rawSubtitle.get("type")))
                {
                    continue;
                }

                rec = new Subtitles();
                // Unlike the support check, this comparison is case-sensitive, so a type
                // "TEXT/VTT" is kept with the flag false.
                videoTrackSubtitle = "text/vtt".equals(rawSubtitle.get("type"));
                rec.initialize(rawSubtitle.get("src"), rawSubtitle.get("lang"), rawSubtitle.get("type"), false, videoTrackSubtitle);

                subs.add(rec);
            }

            // only replace the available subtitles if any supported ones were found
            if (subs.size() > 0)
            {
                baseClip.setAvailableSubtitles(subs);
            }
        }
        return baseClip;
    }

    // check for unsupported subtitle types
    private boolean checkForUnsupportedSubtitles(String type)
    {
        String t = type.toLowerCase();
        if ("text/x-ms-sami".equals(t) || "application/ttaf+xml".equals(t) || "application/smptett+xml".equals(t) || "application/smptett".equals(t) || "text/srt".equals(t) || "text/vtt".equals(t)) return false;
        return true;
    }
}
