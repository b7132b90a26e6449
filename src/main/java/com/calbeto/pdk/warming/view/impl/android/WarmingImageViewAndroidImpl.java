/*
 * An ImageView added over the player view on the first show, displaying a thumbnail loaded by
 * BitmapLoader. A show with a URL hides the view, cancels any earlier load and starts a new one;
 * on success it sets the bitmap and becomes visible. A null URL, hide or cancel stops loading, and
 * the first two also post the view invisible. Only one loader is held at a time, and a failed load
 * leaves the view hidden.
 */
package com.calbeto.pdk.warming.view.impl.android;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbeto.pdk.warming.view.api.shared.WarmingImageView;

import java.net.URL;

import javax.inject.Inject;
import javax.inject.Named;

public class WarmingImageViewAndroidImpl extends ImageView implements WarmingImageView {

	private ViewGroup parentView;
	private boolean isAddedToParent;
	BitmapLoader loader;

	@Inject
	public WarmingImageViewAndroidImpl(@Named("playerView") ViewGroup parentView) {
		super(parentView.getContext());
		this.parentView = parentView;
		this.isAddedToParent = false;
		this.setVisibility(View.INVISIBLE);
	}

	@Override
	public void show(URL thumbnailURI) {
		// show must run on the UI thread: it calls addView, setVisibility and AsyncTask.execute
		// directly.
		if (!isAddedToParent) {
			addToParent();
		}
		if (thumbnailURI != null) {
			this.setVisibility(View.INVISIBLE);
			// An earlier load still running is cancelled, so its bitmap cannot replace this one.
			cancelLoading();
			loader = new BitmapLoader(new BitmapLoader.Callback() {
				@Override
				public void onSuccess(Bitmap bitmap) {
					setImageBitmap(bitmap);
					setVisibility(View.VISIBLE);
				}
				@Override
				public void onFailure(Throwable failure) {
				}
			});
			loader.execute(thumbnailURI);
		} else {
			cancelLoading();
			post(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.INVISIBLE);					
				}
			});
		}
	}

	private void cancelLoading() {
		if (loader != null) {
			// cancel(true) may interrupt the decode; a cancelled AsyncTask skips onPostExecute, so
			// its bitmap is never shown.
			loader.cancel(true);
			loader = null;
		}
	}
	
	@Override
	public void hide() {
		cancelLoading();
		post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.INVISIBLE);
			}
		});
	}

	private void addToParent() {
		isAddedToParent = true;
		this.parentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void refresh() {
	}

	@Override
	public void cancel() {
		// Stops loading but leaves visibility as it is.
		cancelLoading();
	}

}
