/*
 * Immutable pair of a sequence's duration and whether its end time still needs the real media
 * duration; both values are stored exactly as given.
 */
package com.calbeto.pdk.contentsequencer.impl.core;

/**
 * What {@link SequenceInspector} found in a sequence.
 */
public class SequenceInspectorReport {

	private final long sequenceDuration;
	private final boolean endTimeNeedsDurationAdjust;

	public SequenceInspectorReport(long sequenceDuration, boolean endTimeNeedsDurationAdjust) {
		this.sequenceDuration = sequenceDuration;
		this.endTimeNeedsDurationAdjust = endTimeNeedsDurationAdjust;
	}

	public long getSequenceDuration() {
		return sequenceDuration;
	}

	public boolean endTimeNeedsDurationAdjust() {
		return endTimeNeedsDurationAdjust;
	}
}
