/*
 * Immutable pair of a track's duration and whether its end time still needs the real media
 * duration; both values are stored exactly as given.
 */
package com.calbeto.pdk.contentsequencer.impl.core;

/**
 * What {@link TrackInspector} found in a track.
 */
public class TrackInspectorReport {

	private final long trackDuration;
	private final boolean endTimeNeedsDurationAdjust;

	public TrackInspectorReport(long trackDuration, boolean endTimeNeedsDurationAdjust) {
		this.trackDuration = trackDuration;
		this.endTimeNeedsDurationAdjust = endTimeNeedsDurationAdjust;
	}

	public long getTrackDuration() {
		return trackDuration;
	}

	public boolean endTimeNeedsDurationAdjust() {
		return endTimeNeedsDurationAdjust;
	}
}
