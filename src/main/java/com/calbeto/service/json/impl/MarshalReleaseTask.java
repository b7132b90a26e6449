/*
 * Loads a release JSON document off the UI thread and turns it into a ReleaseDefaultImpl,
 * reporting the outcome to a JSONService.Callback. doInBackground reads the text from the
 * converted URI, parses it with Gson and wraps either the release or the error in a
 * MarshalReleaseTaskPayload. onPostExecute then calls onSuccess or onFailure on the UI thread. If
 * the task is cancelled, onCancelled runs instead and reports both URIs with no release.
 */
package com.calbeto.service.json.impl;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calbeto.service.json.api.JSONService;
import com.calbeto.service.json.api.JSONServiceValue;
import com.calbeto.service.json.api.ReleaseDefaultImpl;

import java.io.IOException;
import java.net.URL;

/**
 * Responsible for loading up the json file that contains our release data and turning it into
 * a release object.
 */
public class MarshalReleaseTask extends AsyncTask<Void, Void, MarshalReleaseTaskPayload> {

    private final JSONService.Callback callback;
    private final Gson gson = new Gson();
    private final URL convertedReleaseURI;
    private final URL originalReleaseURI;
    
    public MarshalReleaseTask(URL convertedReleaseURI, URL originalReleaseURI, JSONService.Callback callback) {
        this.convertedReleaseURI = convertedReleaseURI;
        this.originalReleaseURI = originalReleaseURI;
        this.callback = callback;
    }

    @Override
    protected MarshalReleaseTaskPayload doInBackground(Void... params) {
        // Checked before the load so that a task cancelled early does no loading work; AsyncTask
        // then calls onCancelled rather than onPostExecute, so this null never reaches
        // onPostExecute.
        if (isCancelled()) {
            return null;
        }
        // load the json file
        JSONLoader loader = new JSONLoader();
        String json;
        try {
            json = loader.loadJSON(convertedReleaseURI);
        }
        catch (IOException e) {
            return new MarshalReleaseTaskPayload(convertedReleaseURI, originalReleaseURI, null, e, false);
        }

        // if cancelled, don't do anymore work
        if (isCancelled()) {
            return null;
        }

        // convert the JSON into an object
        try {
			ReleaseDefaultImpl realRelease = gson.fromJson(json, ReleaseDefaultImpl.class);
			// Gson returns null instead of throwing when the text holds no JSON value, so that
			// case becomes a failure payload here.
			if (realRelease==null) {
				return new MarshalReleaseTaskPayload(convertedReleaseURI, originalReleaseURI, null, new Error("Release is null"), false);
			}
			return new MarshalReleaseTaskPayload(convertedReleaseURI, originalReleaseURI, realRelease, null, true);
        }
        catch ( JsonSyntaxException jse ) {
        	return new MarshalReleaseTaskPayload(convertedReleaseURI, originalReleaseURI, null, jse, false);
    	}
    }

    @Override
    protected void onPostExecute(MarshalReleaseTaskPayload marshalReleaseTaskPayload) {
        if (!marshalReleaseTaskPayload.wasTaskSuccessful() ) {
            callback.onFailure(marshalReleaseTaskPayload.getThrowable() );
        }
        else {
            callback.onSuccess(new JSONServiceValue(marshalReleaseTaskPayload.getRelease(), marshalReleaseTaskPayload.getConvertedReleaseURI(), marshalReleaseTaskPayload.getOriginalReleaseURI()));
        }
    }

    @Override
    protected void onCancelled() {
        // The release is null here; only the two URIs tell the callback which load was cancelled.
        callback.onCancelled(new JSONServiceValue(null, convertedReleaseURI, originalReleaseURI));
    }
}
