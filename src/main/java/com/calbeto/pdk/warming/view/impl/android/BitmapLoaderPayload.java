/*
 * Immutable, so one outcome can be handed from the loading thread to its consumer; callers tell
 * success from failure by which field is non-null.
 */
package com.calbeto.pdk.warming.view.impl.android;

import android.graphics.Bitmap;

/**
 * Result of a BitmapLoader run: the decoded bitmap or the failure; both are null when cancelled.
 */
class BitmapLoaderPayload {
    private final Bitmap bitmap;
    private final Throwable failure;

    BitmapLoaderPayload(Bitmap bitmap, Throwable failure) {
        this.bitmap = bitmap;
        this.failure = failure;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    Throwable getFailure() {
        return failure;
    }
}
