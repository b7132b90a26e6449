package com.calbeto.pdk.release.api;

import java.net.URL;

/**
 * 	Warms the specified release URL.
 */
public interface ReleaseWarmer {
	
	void warm(URL releaseUrl);
	
	URL getReleaseURI();

	/**
	 * The release URI and the original release URI are exposed separately.
	 */
	URL getOriginalReleaseURI();
}
