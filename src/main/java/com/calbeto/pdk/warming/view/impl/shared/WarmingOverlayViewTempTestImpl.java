package com.calbeto.pdk.warming.view.impl.shared;

import com.calbeto.pdk.warming.view.api.shared.PlayOverlayView;
import com.calbeto.pdk.warming.view.api.shared.WarmingImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * An implementation of the WarmOverlayView that is used for testing purposes.
 * When no thumbnail url is given, it cycles through a fixed set of test thumbnails
 * so the warming image stays predictable.
 */
public class WarmingOverlayViewTempTestImpl extends WarmingOverlayViewDefaultImpl {
	private List<String> urls;
	private int urlIndex = 0;
	
	@Inject
	public WarmingOverlayViewTempTestImpl(PlayOverlayView playOverlay, WarmingImageView warmingImage) {
		super(playOverlay, warmingImage);
		
		urls = new ArrayList<String>();
		
		urls.add("http://images.example/demo/177/131/thumbnail_one_800x450.jpg");
		urls.add("http://images.example/demo/177/133/thumbnail_two_640x360.jpg");
		urls.add("http://images.example/demo/177/132/thumbnail_three_800x450.jpg");
	}
	
	@Override
    public void showWarming(URL thumbnailUrl) {
		// If no thumbnail was found, just use one of 3 test thumbnails
		if (thumbnailUrl==null) {
			// The index advances only for null input and wraps at the end of the list. With three
			// URLs, using index 2 moves it to 3, which resets to 0.
			String url = urls.get(urlIndex++);
			if (urlIndex >= urls.size())
				urlIndex = 0;
			
			try {
				// If construction fails, thumbnailUrl stays null and is passed on as null.
				thumbnailUrl = new URL(url);
			}
			catch (MalformedURLException e) {
				// Ignore this and try to show it anyway
			}
		}
		
		// A non-null thumbnailUrl is passed through unchanged.
		super.showWarming(thumbnailUrl);
	}
}
