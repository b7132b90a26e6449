/*
 * Contract for a release record holding a release URI, a default thumbnail URL as text, and a
 * media PID.
 */
package com.calbeto.service.json.api;

import java.net.URL;

public interface Release {

    String getDefaultThumbnailUrl();

    URL getReleaseURI();
    void setReleaseURI(URL releaseURI);

    void setDefaultThumbnailUrl(String defaultThumbnailUrl);

	void setMediaPID(String mediaPID);
	String getMediaPID();
}
