/*
 * Lays chapters end to end on one aggregate timeline and finds the chapter holding a given time.
 * The lookups rely on the index and aggregate start that addChapter sets, and they write the
 * position inside the found chapter into its offset field.
 */
package com.calbeto.pdk.smil.api.shared.data;

import java.util.ArrayList;
import java.util.List;

public class ChapterList 
{
    protected boolean isAggregate = false;
    protected boolean isRelative = false;
    protected List<Chapter> chapters = new ArrayList<Chapter>();
    protected int aggregateLength = 0;
    protected int jumpBegin = -1;
    protected int jumpEnd = -1;
    
	public List<Chapter> getChapters() {
		return chapters;
	}
	
	public Chapter getChapterFromOffset(int offset) 
	{
		return getChapterFromOffset(offset, false);
	}
	
	/**
	 * With lengths 10000 and 5000, offset 12000 returns the second chapter with offset 2000 and
	 * 15000 returns it with offset 5000. Past the aggregate length only a lone chapter is
	 * returned, and its offset is left as it was.
	 */
	public Chapter getChapterFromOffset(int offset, boolean absolute)
	{
		if (absolute) return getAbsoluteChapterFromOffset(offset);
		
		if (offset <= aggregateLength)
		{
			for (int i = 0;i<chapters.size();i++) {
				Chapter c = chapters.get(i);
				
				// an offset exactly at the end belongs to the last chapter
				if (c.aggregateStartTime + c.length > offset
					|| 
					( 	c.index == (chapters.size() - 1) 
						&&
						c.aggregateStartTime + c.length == offset
					)) 
				{
					c.offset = offset - c.aggregateStartTime;
					return c;
				}
			} 
		}
		
		// a single chapter matches any offset
		if (chapters.size() == 1) return chapters.get(0);
		
		return null;
	}
	
	private Chapter getAbsoluteChapterFromOffset(int offset) {
		
		int curMedia = 0;
		
		for (int i = 0; i<chapters.size();i++)
		{
			Chapter chapter = chapters.get(i);
			
			// On reaching a later media index, the offset is reduced by that chapter's aggregate
			// start, moving it into that media's own time.
			if (chapter.mediaIndex > curMedia)
			{
				offset -= chapter.aggregateStartTime;  
				curMedia = chapter.mediaIndex;
			}
						
			// An offset before a chapter's start lands on that chapter with offset 0.
			if (chapter.startTime >= offset) 
			{
				chapter.offset = 0;
				return chapter;
			}
			else if ((chapter.startTime + chapter.length) >= offset)
			{
				chapter.offset = offset - chapter.startTime;
				return chapter;
			}					
		}
		
		return null;		
	}

	public void addChapter(Chapter chapter)
	{
		// Example: lengths 10000 then 5000 give starts 0 and 10000 and an aggregate length of
		// 15000; adding the second sets isAggregate.
		chapter.index = chapters.size();
		chapter.set_chapters(this);
		chapter.aggregateStartTime = aggregateLength;
		aggregateLength += chapter.length;
		chapters.add(chapter);
		
		if (chapters.size() > 1) isAggregate = true;
	}

	public boolean isAggregate() {
		return isAggregate;
	}
	public void setAggregate(boolean isAggregate) {
		this.isAggregate = isAggregate;
	}
	public boolean isRelative() {
		return isRelative;
	}
	public void setRelative(boolean isRelative) {
		this.isRelative = isRelative;
	}
	public int getAggregateLength() {
		return aggregateLength;
	}
	public void setAggregateLength(int aggregateLength) {
		this.aggregateLength = aggregateLength;
	}

	public int getJumpBegin() {
		return jumpBegin;
	}

	public void setJumpBegin(int jumpBegin) {
		this.jumpBegin = jumpBegin;
	}

	public int getJumpEnd() {
		return jumpEnd;
	}

	public void setJumpEnd(int jumpEnd) {
		this.jumpEnd = jumpEnd;
	}
}
