/*
 * Plain holder for a banner link: target, alt text, base URL and click-tracking URLs.
 */
package com.calbeto.pdk.smil.api.shared.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner hyperLink
 */
public class HyperLink {
	public String alt;
	public String href;
    public String target;
    public String baseURL;
    public List<String> clickTrackingUrls = new ArrayList<String>();
}
