/*
 * Parses a raw playlist blob and can hand the result to an extension before post-processing. In
 * the async path an error playlist goes straight to the callback. Otherwise the first non-null
 * extension whose canParse accepts the playlist takes over. Its completion runs post-processing,
 * while its failure marks the playlist as an error. With no accepting extension, post-processing
 * runs directly, so the callback may fire before parseAsync returns. parseNoExtensions returns its
 * result directly and never consults extensions.
 */
package com.calbeto.pdk.renderer;

import com.calbeto.pdk.renderer.parsers.IParseExtension;
import com.calbeto.pdk.renderer.parsers.IPlaylistParser;
import com.calbeto.pdk.renderer.processes.PostProcessor;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.util.ArrayList;
import java.util.List;

public class SelectorParser implements ISelectorParser {
	private IPlaylistParser parser;
    private final PostProcessor postProcessor;
    List<IParseExtension> parserExts = new ArrayList<IParseExtension>();

	public SelectorParser(IPlaylistParser parser, List<IParseExtension> extensions, PostProcessor postProcessor) {
		this.parser = parser;
        this.postProcessor = postProcessor;
		if (extensions != null) {
			// A null list leaves the empty default in place, so the extension loop never sees a
			// null list.
			this.parserExts = extensions;
		}
	}

	@Override
	public void parseAsync(String rawBlob, String releaseUrl, final ICallback callback) {
		final Playlist playlist = parser.parsePlaylist(rawBlob, releaseUrl);	
		if (playlist.isError()) {
			callback.onComplete(playlist);
		} else {
			// True means an extension now owns completion; finishing here as well would call the
			// callback twice.
			boolean usingExtension = tryExtensionsAsync(callback, playlist);
			if (!usingExtension) {
				finishParsing(callback, playlist);
			}
		}
	}

	public Playlist parseNoExtensions (String rawBlob, String releaseUrl) {
		Playlist playlist = parser.parsePlaylist(rawBlob, releaseUrl);
		if (!playlist.isError()) {
			playlist = postProcessor.postProcess(playlist);
		}
		return playlist;
	}

	private boolean tryExtensionsAsync(final ICallback callback, final Playlist playlist) {
		boolean foundExtension = false;
		for (IParseExtension parserExt : parserExts) {
			if (parserExt != null && parserExt.canParse(playlist)) {
				foundExtension = true;
				parserExt.parse(playlist, new IParseExtension.ICallback(){
					@Override
					public void onComplete(final Playlist playlist) {
						finishParsing(callback, playlist);
					}

					@Override
					public void onFail(final Playlist playlist) {
						// On failure the error flag is set and post-processing is skipped, so the
						// extension's playlist reaches the callback as it is.
						playlist.setError(true);
						callback.onComplete(playlist);
					}
				});
				// Only the first accepting extension is used; later ones are not asked.
				break;
			} 				
		}
		return foundExtension;
	}

	private void finishParsing(ICallback callback, final Playlist playlist) {
		Playlist playlistToReturn;
        // Post-processing runs only on non-error playlists, so the callback gets either the
        // processed playlist or the error one unchanged.
        if (!playlist.isError()) {
            playlistToReturn = postProcessor.postProcess(playlist);
        } else {
            playlistToReturn = playlist;
        }
        callback.onComplete(playlistToReturn);
	}
}
