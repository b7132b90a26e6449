/*
 * Remembers the last URL passed to warm together with its set-release (M3U8) form, so readers get
 * both without rewriting again.
 */
package com.calbeto.pdk.release.impl.shared;

import com.calbeto.pdk.release.api.ReleaseWarmer;

import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;

/**
 * Keeps the warmed release URL and its set-release form, both ready as soon as warm returns.
 */
public class ReleaseWarmerDefaultImpl implements ReleaseWarmer {
	private final ApplySetReleaseQueryParamsToURI applySetReleaseQueryParamsToURI = new ApplySetReleaseQueryParamsToURI();
	/**
	 * Both fields are null until the first warm, and each warm replaces both.
	 */
	private URL releaseURI;
	private URL originalReleaseURI;

	@Inject
	public ReleaseWarmerDefaultImpl() {
	}

	@Override
	public void warm(URL releaseUrl) {
		originalReleaseURI = releaseUrl;
		try {
			releaseURI = applySetReleaseQueryParamsToURI.apply(releaseUrl);
		} catch (MalformedURLException e) {
			// If the rewrite fails, the unchanged URL stands in, so getReleaseURI returns the
			// original rather than null.
			releaseURI = releaseUrl;
		}
	}

	@Override
	public URL getReleaseURI() {
		return releaseURI;
	}

	@Override
	public URL getOriginalReleaseURI() {
		return originalReleaseURI;
	}
}
