/*
 * Plain mutable holder behind Release; MarshalReleaseTask fills it through Gson, which matches
 * these field names to the JSON keys, so renaming a field changes which key it reads. Every field
 * stays null until it is set or filled.
 */
package com.calbeto.service.json.api;

import java.net.URL;

public class ReleaseDefaultImpl implements Release {

    private String defaultThumbnailUrl;
    private URL releaseURI;
    private String mediaPID;

    @Override
    public String getDefaultThumbnailUrl() {
        return defaultThumbnailUrl;
    }

    @Override
    public URL getReleaseURI() {
        return releaseURI;
    }

    @Override
    public void setReleaseURI(URL releaseURI) {
        this.releaseURI = releaseURI;
    }

    @Override
    public void setDefaultThumbnailUrl(String defaultThumbnailUrl) {
        this.defaultThumbnailUrl = defaultThumbnailUrl;
    }

	@Override
	public String getMediaPID() {
		return this.mediaPID;
	}

	@Override
	public void setMediaPID(String mediaPID) {
		this.mediaPID = mediaPID;
	}

}
