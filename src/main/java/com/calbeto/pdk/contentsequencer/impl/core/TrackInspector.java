/*
 * Validates one track and reports its duration and whether any of its content awaits an end-time
 * adjust to the real duration.
 */
package com.calbeto.pdk.contentsequencer.impl.core;

import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.contentsequencer.api.data.Track;

public class TrackInspector {

	public TrackInspectorReport inspect(Track track) throws NullPointerException, IllegalArgumentException {
		if (track == null) {
			throw new NullPointerException();
		}
		
		if (track.getContents().length < 1) {
			throw new IllegalArgumentException("Track has no content");
		}
		
		// track duration is the greatest end time of its content
		long maxEndTime = Long.MIN_VALUE;
		boolean endTimeNeedsDurationAdjust = false;
		
		// Each content must start at zero or later and no later than its end; zero-length content
		// such as 5 to 5 passes. The first invalid content throws.
		for (Content content: track.getContents()) {
			if (content.getStartTime() < 0) {
				throw new IllegalArgumentException("content start time is less than zero");
			} else if (content.getStartTime() > content.getEndTime()) {
				throw new IllegalArgumentException("content start time is greater than content end time");
			}

			if (content.getEndTime() > maxEndTime) {
				maxEndTime = content.getEndTime();
			}
			
			endTimeNeedsDurationAdjust = endTimeNeedsDurationAdjust || content.isEndTimeNeedsDurationAdjust();
		}

		return new TrackInspectorReport(maxEndTime, endTimeNeedsDurationAdjust);
	}

}
