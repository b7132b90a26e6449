/*
 * Passes the format "json" to the shared format-parameter rewriter.
 */
package com.calbeto.pdk.release.impl.shared;

/**
 * Rewrites a release URL so that the server answers with the release JSON (thumbnail and ids).
 */
public class ApplyLoadReleaseQueryParamsToURI extends ApplyFormatQueryParamsToURI {
	public ApplyLoadReleaseQueryParamsToURI() {
		super("json");
	}
}
