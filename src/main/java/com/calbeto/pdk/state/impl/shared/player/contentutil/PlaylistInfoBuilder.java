/*
 * Summarises a playlist into PlaylistInfo. The first non-ad clip is taken as the chapter clip.
 * Every ad whose URL equals that clip's URL sets the ssa flag, and the first and last positions in
 * the clip list are flagged separately. firstChapterIdx is that clip's getClipIndex.
 */
package com.calbeto.pdk.state.impl.shared.player.contentutil;

import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.state.api.data.PlaylistInfo;

public class PlaylistInfoBuilder {

	public PlaylistInfo makeInfo(Playlist playlist) {
		boolean ssa = false;
		boolean firstAdSSA = false;
		boolean lastAdSSA = false;
		Clip chapterClip = findChapterClip(playlist);
		// -1 when the list is empty or every clip is an ad; no ad is flagged then either.
		int firstChapterIdx = (chapterClip == null) ? -1 : chapterClip.getClipIndex();
		int playlistClipsSize = playlist.getClips().size();
		for (int i = 0; i < playlistClipsSize; i++) {
			Clip clip = playlist.getClips().get(i);
			if (clip.isAd() && chapterClip != null && clip.getURL().equals(chapterClip.getURL())){
				ssa = true;
				if (i == 0) {
					firstAdSSA = true;
				}
				if (i == playlistClipsSize - 1) {
					lastAdSSA = true;
				}
			}
		}
		return new PlaylistInfo(ssa, firstAdSSA, lastAdSSA, firstChapterIdx);		
	}

	private Clip findChapterClip(Playlist playlist) {
		Clip chapterClip = null;
		for (Clip clip : playlist.getClips()) {
			if (!clip.isAd()) {
				chapterClip = clip;
				break;
			}
		}
		return chapterClip;
	}

}
