/*
 * Answers time queries over content: which items cover a position, and which item lies nearest
 * after or before one. Each public query delegates to a private hit test. The set-returning
 * overloads create a LinkedHashSet and pass it to the collection-filling overloads, so results
 * keep argument order and repeated content appears once. The nearest queries scan every content of
 * every track and keep the best candidate seen so far.
 */
package com.calbeto.pdk.contentsequencer.impl.core;

import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.contentsequencer.api.data.Track;
import com.calbeto.util.log.debug.Debug;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ContentQuery {

	public Set<Content> findContentAtPosition(long position, Content... contents) {
		Set<Content> result = new LinkedHashSet<Content>();
		findContentAtPosition(result, position, contents);
		return result;
	}
	
	/**
	 * Adds to target without clearing it, so a caller can gather matches from several tracks into
	 * one collection.
	 */
	public void findContentAtPosition(Collection<Content> target, long position, Content... contents) {
		for (Content content: contents) {
			if (contentAtPositionHitTest(position, content)) {
				target.add(content);
			}
		}
		
	}
	
	public Set<Content> findContentAtAbsolutePosition(long position, Content... contents) {
		Set<Content> result = new LinkedHashSet<Content>();
		findContentAtAbsolutePosition(result, position, contents);
		return result;
	}
	
	public void findContentAtAbsolutePosition(Collection<Content> target, long position, Content... contents) {
		for (Content content: contents) {
			if (contentAtAbsolutePositionHitTest(position, content)) {
				target.add(content);
			}
		}
		
	}
	
	/**
	 * Returns null when nothing starts after position. The strict comparison keeps the first of
	 * several equal starts. Example: at 10, contents starting at 12 and 15 give the one at 12.
	 */
	public Content findNearestContentAfterAbsolutePosition(long position, Track... tracks) {
		Content result = null;
		for (Track track: tracks) {
			for (Content content: track.getContents()) {
				Debug.get().log("ContentSequencerDefaultImpl, findNearestContentAfterAbsolutePosition, evaluating: " + content.getAbsoluteStartTime() + " - " + content.getAbsoluteEndTime());
				if (contentAfterAbsolutePositionHitTest(position, content)) {
					if (result == null || content.getAbsoluteStartTime() < result.getAbsoluteStartTime()) {
						result = content;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Mirrors the after query using end times: at 50, contents ending at 30 and 40 give the one at
	 * 40. Returns null if nothing ends before position.
	 */
	public Content findNearestContentBeforeAbsolutePosition(long position, Track... tracks) {
		Content result = null;
		for (Track track: tracks) {
			for (Content content: track.getContents()) {
				Debug.get().log("ContentSequencerDefaultImpl, findNearestContentBeforeAbsolutePosition, evaluating: " + content.getAbsoluteStartTime() + " - " + content.getAbsoluteEndTime());
				if (contentBeforeAbsolutePositionHitTest(position, content)) {
					if (result == null || content.getAbsoluteEndTime() > result.getAbsoluteEndTime()) {
						result = content;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Half-open span: content from 0 to 100 matches 0 through 99, so content that ends at 100 and
	 * content that starts at 100 do not both match at 100.
	 */
	private boolean contentAtPositionHitTest(long position, Content content) {
		return position >= content.getStartTime()
				&& position < content.getEndTime()
				;
	}
	
	/**
	 * Unlike the relative test, both absolute ends are included.
	 */
	private boolean contentAtAbsolutePositionHitTest(long position, Content content) {
		return position >= content.getAbsoluteStartTime()
				&& position <= content.getAbsoluteEndTime()
				;
	}
	
	private boolean contentAfterAbsolutePositionHitTest(long position, Content content) {
		return position < content.getAbsoluteStartTime();
	}
	
	private boolean contentBeforeAbsolutePositionHitTest(long position, Content content) {
		return position > content.getAbsoluteEndTime();
	}
}
