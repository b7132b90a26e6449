/*
 * Validates a sequence and summarizes it: each track is checked by a TrackInspector, the sequence
 * duration is the largest track duration, and the adjust flag is set if any track reports it.
 */
package com.calbeto.pdk.contentsequencer.impl.core;

import com.calbeto.pdk.contentsequencer.api.data.Sequence;
import com.calbeto.pdk.contentsequencer.api.data.Track;

public class SequenceInspector {
	
	private final TrackInspector trackInspector;
	
	public SequenceInspector() {
		trackInspector = new TrackInspector();
	}

	/**
	 * Throws on a null sequence or one with no tracks. Errors from track inspection propagate, so
	 * a sequence with any invalid track gets no report.
	 */
	public SequenceInspectorReport inspect(Sequence sequence) throws NullPointerException, IllegalArgumentException {
		if (sequence == null) {
			throw new NullPointerException();
		}
		if (sequence.getTracks().length < 1) {
			throw new IllegalArgumentException("Sequence has no tracks");
		}
		
		long maxEndTime = Long.MIN_VALUE;
		boolean endTimeNeedsDurationAdjust = false;
		
		for (Track track: sequence.getTracks()) {
			TrackInspectorReport trackInspectorReport = trackInspector.inspect(track);
			if (trackInspectorReport.getTrackDuration() > maxEndTime) {
				maxEndTime = trackInspectorReport.getTrackDuration();
			}
			endTimeNeedsDurationAdjust = endTimeNeedsDurationAdjust || trackInspectorReport.endTimeNeedsDurationAdjust();
		}
		
		return new SequenceInspectorReport(maxEndTime, endTimeNeedsDurationAdjust);
	}

}
