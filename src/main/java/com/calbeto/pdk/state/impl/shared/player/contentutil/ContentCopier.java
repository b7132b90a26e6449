/*
 * Builds a copy of a Playlist clip by clip. Each source BaseClip is rebuilt field by field: id,
 * transferred values, ad flag, SMIL index and clip bounds are copied, the content id is parsed
 * from the tracking data, the custom data is rebuilt from the raw map, and the chapter maps are
 * copied. Each copied BaseClip is then wrapped in a new Clip. The copy's base clip list and clip
 * list stay parallel, in source order.
 */
package com.calbeto.pdk.state.impl.shared.player.contentutil;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.CustomData;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentCopier {

	public Playlist copyPlaylist(Playlist sourcePlaylist) {
		Playlist playlistCopy = new Playlist();
		for (BaseClip baseClipSource : sourcePlaylist.getBaseClips()) {
				BaseClip baseClip = transferBaseClipValues(baseClipSource);
				playlistCopy.getBaseClips().add(baseClip);
				// The Clip wraps the new BaseClip, not the source, so it points into the copied
				// playlist.
				playlistCopy.getClips().add(transferBaseClipValuesToClip(baseClip));
		}
		return playlistCopy;
	}
	
	private Clip transferBaseClipValuesToClip(BaseClip baseClipSource) {
		Clip clip = new Clip();
		clip.setBaseClip(baseClipSource);
		clip.setStartTime(baseClipSource.getClipBegin());
		clip.setEndTime(baseClipSource.getClipEnd());
		clip.setURL(baseClipSource.getURL());
		// Length is end minus start in the same units, e.g. begin 1000 and end 5000 give 4000.
		clip.setLength(clip.getEndTime() - clip.getStartTime());
		return clip;
	}

	private BaseClip transferBaseClipValues(BaseClip baseClipSource) {
		BaseClip baseClipCopy = new BaseClip();
		baseClipCopy.setId(baseClipSource.getId());
		baseClipCopy.transferValues(baseClipSource);
		baseClipCopy.setAd(baseClipSource.isAd());
		baseClipCopy.setSmilIndex(baseClipSource.getSmilIndex());
		baseClipCopy.setClipBegin(baseClipSource.getClipBegin());
		baseClipCopy.setClipEnd(baseClipSource.getClipEnd());
		// The source's getRawData() must be non-null, since it is read here and on the next two
		// lines.
		baseClipCopy.setContentID(parseContentId(baseClipSource.getRawData().getTrackingData()));
		baseClipCopy.setContentCustomData(parseCustomData(baseClipSource.getRawData().getContentCustomData()));
		baseClipCopy.getRawData().setChapters(copyChapters(baseClipSource.getRawData().getChapters()));
		return baseClipCopy;
	}
	
	private List<Map<String, String>> copyChapters(List<Map<String,String>> chapters) {
		List<Map<String, String>> outList = new ArrayList<Map<String, String>>();
		// A null chapter list becomes an empty list, so the copy never holds null chapters.
		if (chapters != null) {
			for (Map<String, String> chapter : chapters) {
				// shallow copy of map is safe since the map contains no objects that can be mutated
				outList.add(new HashMap<String, String>(chapter));
			}
		}
		return outList;
	}

	private CustomData parseCustomData(Map<String, String> contentCustomData) {
		CustomData customData = new CustomData();
		if (contentCustomData != null) {
			for (String key : contentCustomData.keySet()) {
				customData.addValue(key, contentCustomData.get(key));
			}
		}
		return customData;
	}
	
	private String parseContentId(String trackingData) {
    	if (trackingData != null) {
	    	// Tracking data is read as "|"-separated key=value pairs, e.g. "a=1|cid=abc" yields
	    	// "abc"; with no cid pair the result is "".
	    	String[] keyValuePairs = trackingData.split("\\|");
	    	for (String s : keyValuePairs) {
	    		String [] split = s.split("=");
	    		// split drops trailing empty strings, so "cid=" gives one element; it is skipped
	    		// and the search goes on.
	    		if (split.length > 1 && split[0].equals("cid")) {
	    			return split[1];
	    		}
	    	}
    	}
		return "";
	}
	
}
