package com.calbeto.pdk.contentsequencer.impl.core;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.contentsequencer.api.ContentSequencer;
import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.contentsequencer.api.data.ContentChange;
import com.calbeto.pdk.contentsequencer.api.data.Sequence;
import com.calbeto.pdk.contentsequencer.api.data.Track;
import com.calbeto.util.log.debug.Debug;

import java.util.LinkedHashSet;
import java.util.Set;

public class ContentSequencerDefaultImpl implements ContentSequencer{

	private final HasValueChangeHandlers<ContentChange> contentHasValueChangeHandlers = new HasValueChangeHandlersTrait<ContentChange>();
	private final SequenceInspector sequenceInspector = new SequenceInspector();
	private final ContentQuery contentQuery = new ContentQuery();
	private Sequence sequence = new Sequence();
	private Set<Content> lastChangedContent = new LinkedHashSet<Content>();
	private long position;
	private long duration;
	/**
	 * -1 means no adjust recovery is pending.
	 */
	private long lastPositionBeforeAdjustedTime = -1;
	private boolean endTimeNeedsDurationAdjust = false;
	
	/**
	 * Inspection runs before any field is assigned, so an invalid sequence throws and leaves the
	 * old state intact. A valid one resets position to 0 and clears the current content and any
	 * pending adjust recovery.
	 */
	@Override
	public void setSequence(Sequence srcSequence) throws NullPointerException, IllegalArgumentException {
		Debug.get().log("ContentSequencerDefaultImpl, setSequence:");
		for (Track track: srcSequence.getTracks()) {
			for (Content content: track.getContents()) {
				Debug.get().log("ContentSequencerDefaultImpl, setSequence, content: " + content.getMediaURI() + ", "
						+ content.getAbsoluteStartTime() + ", "
						+ content.getAbsoluteEndTime() + ", "
						+ content.getStartTime() + ", "
						+ content.getEndTime());
			}
		}
		SequenceInspectorReport sequenceInspectorReport = sequenceInspector.inspect(srcSequence);
		duration = sequenceInspectorReport.getSequenceDuration();
		endTimeNeedsDurationAdjust = sequenceInspectorReport.endTimeNeedsDurationAdjust();
		position = 0;
		lastPositionBeforeAdjustedTime = -1;
		sequence = new Sequence(srcSequence);
		lastChangedContent = new LinkedHashSet<Content>();
	}

	/**
	 * Runs at most once per sequence because the flag is cleared first. Example: inspected
	 * duration 30000, given 32000, so delta is 2000 and flagged content ending at 10000 is rebuilt
	 * to end at 12000. Unflagged content is reused unchanged. Duration is then re-derived from the
	 * rebuilt sequence.
	 */
	@Override
	public void adjustDuration(long duration) {
		if (!endTimeNeedsDurationAdjust) {
			return;
		}
		endTimeNeedsDurationAdjust = false;
		long delta = duration - this.duration;
		Sequence newSequence = new Sequence();
		for (Track track: sequence.getTracks()) {
			Track newTrack = new Track();
			newSequence.addTrack(newTrack);
			for (Content content: track.getContents()) {
				if (content.isEndTimeNeedsDurationAdjust() && delta != 0) {
					Content newContent = new Content(content.getStartTime(), content.getEndTime() + delta,
							content.getAbsoluteStartTime(), content.getAbsoluteEndTime() + delta,
							content.getSmilIndex(), content.getMediaURI(), false, content.getMimeType());
					newTrack.addContent(newContent);
				} else {
					newTrack.addContent(content);
				}
			}
		}
		SequenceInspectorReport sequenceInspectorReport = sequenceInspector.inspect(newSequence);
		this.duration = sequenceInspectorReport.getSequenceDuration();
		sequence = newSequence;
	}

	@Override
	public Sequence getSequence() {
		return sequence;
	}

	@Override
	public long getPosition() {
		return position;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public ContentChange seek(long position) throws IllegalArgumentException {
		Debug.get().log("ContentSequencerDefaultImpl, seek: position: " + position);
		// A seek drops any pending adjust recovery, so changes at the seek target are reported
		// immediately.
		lastPositionBeforeAdjustedTime = -1;
		return process(position, true);
	}

	/**
	 * Valid positions are 0 through duration inclusive. An out-of-range position throws before
	 * this.position changes.
	 */
	private ContentChange process(long position, boolean isSeeking) throws IllegalArgumentException {
		if (position > duration) {
			Debug.get().log("ContentSequencerDefaultImpl, process: position " + position + " position past duration " + duration);
			throw new IllegalArgumentException("position past duration");
		} else if (position < 0) {
			Debug.get().log("ContentSequencerDefaultImpl, process: position " + position + " before zero");
			throw new IllegalArgumentException("position before zero");
		}

		Debug.get().log("ContentSequencerDefaultImpl, process: position " + this.position + " --> " + position);
		this.position = position;

		Set<Content> newChangedContent = new LinkedHashSet<Content>();

		for (Track track : sequence.getTracks()) {
			contentQuery.findContentAtPosition(newChangedContent, position, track.getContents());
		}

		// Did the set of chapters change during sequencing? if so, set return valid and set new ones.
		if (!(newChangedContent.equals(lastChangedContent))) {
			// Did we recently end a time adjust?
			if (lastPositionBeforeAdjustedTime != -1) {
				// Still recovering: ignore changes until the position passes the one before the adjust
				if (position < lastPositionBeforeAdjustedTime) {
					Debug.get().log("ContentSequencerDefaultImpl, process: recovering from time adjust, ignoring new chapter");
					// lastChangedContent is left untouched here, so the suppressed change is still
					// detected and reported once position reaches the pre-adjust point.
					return new ContentChange(new LinkedHashSet<Content>(), position, false, isSeeking);
				} else {
					Debug.get().log("ContentSequencerDefaultImpl, process: recovered from time adjust");
					lastPositionBeforeAdjustedTime = -1;
				}
			}
			
			// The whole set is kept as the current content; only the new part is reported.
			Set<Content> currentContent = new LinkedHashSet<Content>(newChangedContent);

			// Determine if chapter change was latent.
			// UI updates and behaviors are different for these vs. user action initiated and contiguous chapter transitions,
			// ex scrubber not being updated in those contiguous cases.
			newChangedContent.removeAll(lastChangedContent);
			
			// Assume latent chapter change if a non-zero and not contiguous delta exists between the last expected chapter and new one 
			// ie "saw a gap", and considers allowance amount for variable latency.
			boolean isAdjacentChapter = lastChangedContent.isEmpty();
			// With no previous content the change counts as adjacent. Otherwise one new/old pair
			// within 250 is enough. Example: old ends at 10000, new starts at 10200 gives 200,
			// adjacent; 10300 gives 300, not adjacent. Overlaps give negative gaps and count as
			// adjacent.
			if (!isAdjacentChapter) {
				for (Content newContent : newChangedContent) {
					for (Content oldContent : lastChangedContent) {
						if (newContent.getAbsoluteStartTime() - oldContent.getAbsoluteEndTime() < 250) {
							isAdjacentChapter = true;
							break;
						}
					}
					if (isAdjacentChapter) {
						break;
					}
				}
			}

			ContentChange contentChange = new ContentChange(newChangedContent, position, isAdjacentChapter, isSeeking);
			
			Debug.get().log("ContentSequencerDefaultImpl, found new chapters at position: " + position + ", is isAdjacentChapter: " + isAdjacentChapter);
			
			// Handlers run before lastChangedContent is replaced, so getCurrentContent inside a
			// handler still returns the previous set.
			contentHasValueChangeHandlers.fireEvent(new ValueChangeEvent<ContentChange>(contentChange));
			lastChangedContent = currentContent;
			return contentChange;
		}

		// There is no content change, return an empty set to indicate this.
		return new ContentChange(new LinkedHashSet<Content>(), position, false, isSeeking);
	}

	@Override
	public Set<Content> getCurrentContent() {
		// Returns the held set itself, not a copy.
		return lastChangedContent;
	}

	@Override
	public Set<Content> findNewContentAtPosition(long position) {

		Set<Content> newChangedContent = new LinkedHashSet<Content>();

		for (Track track : sequence.getTracks()) {
			contentQuery.findContentAtPosition(newChangedContent, position, track.getContents());
		}

		// Keep only the content that is not already current
		if (!(newChangedContent.equals(lastChangedContent))) {			
			newChangedContent.removeAll(lastChangedContent);
		}
		
		return newChangedContent;
	}

	@Override
	public Set<Content> findContentAtAbsolutePosition(long position) {
		Set<Content> newChangedContent = new LinkedHashSet<Content>();
		
		for (Track track: sequence.getTracks()) {
			contentQuery.findContentAtAbsolutePosition(newChangedContent, position, track.getContents());
		}
		
		return newChangedContent;
	}
	
	@Override
	public Content findNearestContentAfterAbsolutePosition(long position) {
		return contentQuery.findNearestContentAfterAbsolutePosition(position, sequence.getTracks());
	}

	@Override
	public Content findNearestContentBeforeAbsolutePosition(long position) {
		return contentQuery.findNearestContentBeforeAbsolutePosition(position, sequence.getTracks());
	}
	
	@Override
	public ContentChange update(long progress) throws IllegalArgumentException {
		Debug.get().log("ContentSequencerDefaultImpl, update: progress: " + progress + ", position: " + position);
		return process(position + progress, false);

	}
	
	@Override
	public void adjust(long progress) {
		Debug.get().log("ContentSequencerDefaultImpl, adjust: " + position + " --> " + (position + progress));
		lastPositionBeforeAdjustedTime = position;
		position += progress;
	}

	@Override
	public HasValueChangeHandlers<ContentChange> getContentChangeHandler() {
		return contentHasValueChangeHandlers;
	}
}
