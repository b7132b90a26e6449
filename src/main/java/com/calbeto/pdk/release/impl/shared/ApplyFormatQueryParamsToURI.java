package com.calbeto.pdk.release.impl.shared;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Rewrites the URL to include the formats parameter so that the server can tell
 * the client the formats we are interested in.
 */
public class ApplyFormatQueryParamsToURI {

	private final String formats;

	public ApplyFormatQueryParamsToURI(String formats) {
		this.formats = formats;
	}
	/**
	 *
	 * @param uri - the url to change. It is not modified; a new URL is built.
	 * @return  the URL with the formats parameter applied, or the given URL if no formats are set.
	 */
	public URL apply(URL uri) throws MalformedURLException {
		// Only null skips rewriting; an empty string still adds "formats=". An existing formats
		// parameter is replaced whatever its case.
		if (formats != null) {
			return (new ApplyQueryParamsToURI (uri).apply("formats", formats)).asURI();
		}
		else {
			return uri;
		}
	}
}
