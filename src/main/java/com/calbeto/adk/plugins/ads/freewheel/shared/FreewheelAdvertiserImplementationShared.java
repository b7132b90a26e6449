/*
 * Shared ad-handling base for the Freewheel plugin: it recognises ad clips by their URL host and
 * builds a PlaylistAdUtil for each playlist passed to prepareAds.
 */
package com.calbeto.adk.plugins.ads.freewheel.shared;

import com.calbeto.pdk.ads.impl.core.AdvertiserImplementationAbstract;
import com.calbeto.pdk.ads.impl.core.PlaylistAdUtil;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.net.MalformedURLException;
import java.net.URL;

public class FreewheelAdvertiserImplementationShared extends AdvertiserImplementationAbstract {

	protected PlaylistAdUtil adUtil;

	@Override
	public boolean preloadPod(Clip clip) {
		return true;
	}

	@Override
	public void prepareAds(Playlist playlist) {
		adUtil = new PlaylistAdUtil(playlist);
	}

	@Override
	public boolean isAdClip(Clip clip) {
	    try {
	        URL url = new URL(clip.getURL());
	        String host = url.getHost();
	        if(host == null) {
	            return false;
	        }
	        // Lowercasing makes the suffix test case-insensitive, so a host like
	        // "ads.FreeWheel.TV" still counts as an ad.
	        host = host.toLowerCase();

	        return host.endsWith("freewheel.tv");

	    } catch (MalformedURLException e) {
	        // An unparseable clip URL is treated as content rather than an ad.
	        return false;
	    }
	}

	@Override
	public boolean hasPlaybackView() {
		return true;
	}

	@Override
	public void finish() {
	}

	@Override
	public String getId() {
	    return this.getClass().getName();
	}
}
