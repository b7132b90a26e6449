/*
 * Each get starts its own MarshalReleaseTask right away and returns without waiting. The returned
 * registration is the only handle for cancelling that one request, and separate calls never share
 * a task.
 */
package com.calbeto.service.json.impl;

import com.calbeto.service.json.api.JSONService;

import java.net.URL;

import javax.inject.Inject;

/**
 * Fetches the release JSON with a MarshalReleaseTask; callbacks arrive on the UI thread.
 */
public class JSONServiceDefaultImpl implements JSONService {

    @Inject
    public JSONServiceDefaultImpl() {
    }

    @Override
    public CallbackRegistration get(URL convertedReleaseURI, URL originalReleaseURI, Callback callback) {
        final MarshalReleaseTask task = new MarshalReleaseTask(convertedReleaseURI, originalReleaseURI, callback);
        task.execute();
        return new CallbackRegistration() {
            @Override
            public void cancel() {
                task.cancel(true);
            }
        };
    }
}
