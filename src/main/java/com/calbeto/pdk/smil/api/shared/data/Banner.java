/*
 * A hyperlinked banner ad with display fields and impression URLs that trackImpression hands to
 * sendUrl once each and then clears, so a second call sends nothing. mergeBaseURL prefixes a
 * non-empty, non-RTMP base URL onto a relative src.
 */
package com.calbeto.pdk.smil.api.shared.data;

import com.calbeto.pdk.renderer.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Banner extends HyperLink 
{
	private final StringUtil smilUriUtil = new StringUtil();
	
	public String src = "";
	public String content = "";
	public String region = "";
	public String bannerType = "";
	public Number bannerWidth = 0.0;
	public Number bannerHeight = 0.0;
	public Number bannerSize = 0.0;
	public boolean isMaxSize = false;
	public boolean loaded = false;
	public boolean discarded = false;
	
	public String guid;
	
	public List<String> impressionUrls = new ArrayList<String>();
	
	public void trackImpression()
	{
		
		if (impressionUrls != null && impressionUrls.size() > 0)
		{
			for (String url:impressionUrls)
			{
				sendUrl(url);
			}
			
			impressionUrls.clear();
		}
	}
	
	private void sendUrl(String url)
	{
	}
	
    public void mergeBaseURL(String baseURL) {
        if (baseURL != null && !baseURL.isEmpty() && !smilUriUtil.isRTMP(baseURL)) {
            // The default empty src is not relative, so it stays empty.
            if (smilUriUtil.isRelative(src)) {
                src = baseURL + src;
            }
        }
    }
}
