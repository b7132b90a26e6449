/*
 * Passes the format "m3u" to the shared format-parameter rewriter.
 */
package com.calbeto.pdk.release.impl.shared;

/**
 * Rewrites a release URL so that the server answers with the M3U8 playlist.
 */
public class ApplySetReleaseQueryParamsToURI extends ApplyFormatQueryParamsToURI {
	public ApplySetReleaseQueryParamsToURI() {
		super("m3u");
	}
}
