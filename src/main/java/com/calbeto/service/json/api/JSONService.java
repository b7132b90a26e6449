package com.calbeto.service.json.api;

import java.net.URL;

public interface JSONService {

    /**
     * Get a convertedReleaseURI to a JSON file to be parsed and delivered as an object to the
     * callback.
     * 
     * @param convertedReleaseURI
     *            The convertedReleaseURI to the JSON to parse
     * @param originalReleaseURI
     *            The original release URI to identify the release
     * @param callback
     *            The callback to handle the response to delivering the result or handling an
     *            error
     * @return A registration object to cancel the load if needed
     */
    CallbackRegistration get(URL convertedReleaseURI, URL originalReleaseURI,
            Callback callback);
        
    /**
     * Returned by get so a pending load can be stopped.
     */
    interface CallbackRegistration {

        void cancel();

    }

    interface Callback {

        void onSuccess(JSONServiceValue jsonValue);

        void onFailure(Throwable caught);

        /**
         * The value carries both URIs, so the caller can tell which load was cancelled. Its
         * release may be null.
         */
        void onCancelled(JSONServiceValue jsonValue);
    }

}
