/*
 * Declares an asynchronous lookup: get starts a request and returns a registration whose cancel
 * stops it; the callback then hears success, cancellation or failure, and the lifecycle comes from
 * HasLifecycle.
 */
package com.calbeto.pdk.smil.service.api.shared;

import com.calbeto.adk.lifecycle.HasLifecycle;

import java.net.URL;

/**
 * Turns a release URL into a Playlist, asynchronously and cancellably.
 */
public interface SMILService extends HasLifecycle {

    CallbackRegistration get(URL releaseURI, Callback callback);

    /**
     * Returned by get so a pending request can be stopped; the callback then gets onCancelled.
     */
    interface CallbackRegistration {
        void cancel();
    }

    interface Callback {
        void onSuccess(SMILServiceValue smilServiceValue);

        void onCancelled(SMILServiceValue smilServiceValue);

        void onFailure(Throwable failure);
    }
}
