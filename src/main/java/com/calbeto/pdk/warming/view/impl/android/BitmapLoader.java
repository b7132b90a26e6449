/*
 * Decodes a Bitmap from one URL on an AsyncTask background thread and delivers it to a Callback on
 * the UI thread. The payload carries either the bitmap or the IOException that stopped it. A
 * cancelled task returns an empty payload and reports no success.
 */
package com.calbeto.pdk.warming.view.impl.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

public class BitmapLoader extends AsyncTask<URL, Void, BitmapLoaderPayload> {
	
	private Callback callback;

	public BitmapLoader(Callback callback) {
		super();
		this.callback = callback;
	}

	@Override
	protected BitmapLoaderPayload doInBackground(URL... params) {
		// Only the first URL is used; any others are ignored.
		return loadBitmap(params[0]);
	}

	private BitmapLoaderPayload loadBitmap(final URL uri) {
		
		try {
				// Cancellation is checked before and after the blocking open and decode, so a
				// cancel during either skips building a result.
				if (isCancelled()) {
					return new BitmapLoaderPayload(null, null);
				}
				Bitmap bitmap = BitmapFactory.decodeStream(uri.openStream());
				if  (isCancelled()) {
					return new BitmapLoaderPayload(null, null);
				}
				return new BitmapLoaderPayload(bitmap, null);
		} catch (IOException e) {
			return new BitmapLoaderPayload(null, e);
		}
	}
	
	@Override
	protected void onPostExecute(BitmapLoaderPayload payload) {
		super.onPostExecute(payload);
		if (payload.getFailure() != null) {
			this.callback.onFailure(payload.getFailure());	
		}
		else {
			if (isCancelled()) {
				return;
			}
			// decodeStream returns null for data it cannot decode; that null reaches onSuccess as
			// is.
			this.callback.onSuccess(payload.getBitmap());
		}
	}
	
	interface Callback {
		void onSuccess(Bitmap bitmap);
		void onFailure(Throwable failure);
	}
	
}
