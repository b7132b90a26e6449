/*
 * Maps a processed BaseClip, and optionally one of its chapters, onto a new Clip, copying metadata
 * and working out start, end and length. One shared instance serves all callers, and it holds no
 * state between calls.
 */
package com.calbeto.pdk.renderer.parsers;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Chapter;
import com.calbeto.pdk.smil.api.shared.data.Clip;

/**
 * Builds the playable Clip of a processed BaseClip. With a chapter the clip spans that chapter;
 * without one it spans the base clip's begin and end, where an end of -1 means unknown.
 */
public class ClipParser {

    private static final ClipParser instance = new ClipParser();

    public static ClipParser getInstance() {
        return instance;
    }

    public Clip createClipFromBaseClip(BaseClip bc) {
        // Shorthand for the no-chapter case, where the base clip's own range is used.
        return createClipFromBaseClip(bc, null);
    }

    public Clip createClipFromBaseClip(BaseClip bc, Chapter chapter) {
        Clip clip = new Clip();
        // The base clip goes first: setURL and isAd read it.
        clip.setBaseClip(bc);
        clip.setURL(bc.getURL());
        clip.setTitle(bc.getTitle());
        clip.setAdPattern(bc.getAdPattern());
        clip.setChapter(chapter);

        int start;
        int end;
        if (chapter != null) {
            start = chapter.getStartTime();
            end = chapter.getEndTime();
        } else {
            // A negative begin counts as 0, while the end is taken as it is.
            start = Math.max(bc.getClipBegin(), 0);
            end = bc.getClipEnd();
        }
        clip.setStartTime(start);
        clip.setEndTime(end);
        clip.setMediaLength(bc.getReleaseLength());
        clip.setTrueLength(bc.getTrueLength());
        // Length is plain end minus start: begin 5000 and end 20000 give 15000, while an unknown
        // end of -1 with begin 0 gives -1.
        clip.setLength(end - start);
        clip.setReleasePid(bc.getReleaseID());
        clip.setHasOverlayLayer(bc.isOverlay());
        clip.setExpression(bc.getExpression());
        return clip;
    }
}
