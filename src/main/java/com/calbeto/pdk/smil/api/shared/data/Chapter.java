/*
 * Keeps one chapter's start, end and derived length, plus the positions that the owning
 * ChapterList fills in through the fields and the set_chapters back-reference.
 */
package com.calbeto.pdk.smil.api.shared.data;

/**
 * One chapter of a media file. Its length always follows end minus start; ChapterList fills in
 * the index, the aggregate start time and the offset.
 */
public class Chapter {
    protected int index;
    protected int startTime;
    protected int endTime;
    protected int length;
    protected int aggregateStartTime;
    protected int offset;
    protected int mediaIndex;
    protected String title;
    protected ChapterList _chapters;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
        length = endTime - startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
        // Either time setter may come first: setEndTime(5000) with start still 0 gives length
        // 5000, and a later setStartTime(1000) corrects it to 4000.
        length = endTime - startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMediaIndex(int mediaIndex) {
        this.mediaIndex = mediaIndex;
    }

    public int getAggregateStartTime() {
        return aggregateStartTime;
    }

    public void set_chapters(ChapterList chapters) {
        this._chapters = chapters;
    }
}
