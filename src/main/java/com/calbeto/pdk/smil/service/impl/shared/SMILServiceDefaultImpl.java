/*
 * Fetches a release's text with the injected loader, parses it with one SelectorParser shared by
 * all requests, and reports to the callback. Each get makes a Registration that the loader result,
 * the parse result and cancel all pass through; only the first of them to call finish reports, and
 * after destroy none do.
 */
package com.calbeto.pdk.smil.service.impl.shared;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.pdk.renderer.ISelectorParser;
import com.calbeto.pdk.renderer.SelectorParser;
import com.calbeto.pdk.renderer.parsers.IPlaylistParser;
import com.calbeto.pdk.renderer.processes.PostProcessor;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.service.api.shared.SMILService;
import com.calbeto.pdk.smil.service.api.shared.SMILServiceValue;
import com.calbeto.pdk.util.ILoader;
import com.calbeto.pdk.util.ILoaderCallback;
import com.calbeto.util.log.debug.Debug;

import java.net.URL;

import javax.inject.Inject;

/**
 * Downloads a release through the queued loader and parses it with the SelectorParser; an error
 * playlist is reported as a failure. Cancel answers at once, and a late download is dropped.
 */
public class SMILServiceDefaultImpl implements SMILService, Lifecycle {
    private final ILoader<String> loader;
    private final SelectorParser selectorParser;
    /**
     * Volatile because destroy may run on another thread than the callbacks that read it through
     * Registration.isDone.
     */
    private volatile boolean destroyed = false;

    @Inject
    public SMILServiceDefaultImpl(ILoader<String> loader, IPlaylistParser playlistParser, PostProcessor postProcessor) {
        this.loader = loader;
        this.selectorParser = new SelectorParser(playlistParser, null, postProcessor);
    }

    @Override
    public CallbackRegistration get(final URL releaseURI, final Callback callback) {
        final Registration registration = new Registration(releaseURI, callback);
        loader.load(releaseURI.toString(), new ILoaderCallback<String>() {
            @Override
            public void onSuccess(String raw) {
                // A cancelled or destroyed request skips parsing; this check does not claim the
                // registration, so finish still runs when the parse completes.
                if (registration.isDone()) {
                    return;
                }
                try {
                    selectorParser.parseAsync(raw, releaseURI.toString(), new ISelectorParser.ICallback() {
                        @Override
                        public void onComplete(Playlist playlist) {
                            // finish claims the registration, so a cancel that came while parsing
                            // wins and this result is dropped.
                            if (!registration.finish()) {
                                return;
                            }
                            // An error playlist still parses, so it is turned into a failure whose
                            // message comes from describeError.
                            if (playlist.isError()) {
                                callback.onFailure(new Exception(describeError(releaseURI, playlist)));
                            } else {
                                callback.onSuccess(new SMILServiceValue(playlist, releaseURI));
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    // Only a runtime exception thrown out of parseAsync lands here; it is logged,
                    // and reported only if nothing else has reported yet.
                    Debug.get().error("SMILServiceDefaultImpl could not parse " + releaseURI + ": " + e);
                    if (registration.finish()) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Error error) {
                if (registration.finish()) {
                    callback.onFailure(error);
                }
            }
        });
        return registration;
    }

    /**
     * The parser puts the exception's title and description on the first base clip.
     */
    private static String describeError(URL releaseURI, Playlist playlist) {
        String message = "The release " + releaseURI + " is an error playlist";
        // With no base clips the message ends after the URL; otherwise, for release R and a first
        // clip titled T with description D, it reads "The release R is an error playlist: T - D".
        if (!playlist.getBaseClips().isEmpty()) {
            BaseClip baseClip = playlist.getBaseClips().get(0);
            message += ": " + baseClip.getTitle() + " - " + baseClip.getDescription();
        }
        return message;
    }

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void destroy() {
        // Only sets the flag; nothing here stops loads or parses already running, but their
        // results and any later cancel are ignored, so no callback fires after this.
        destroyed = true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Makes sure the callback hears exactly one of success, failure or cancel.
     */
    private class Registration implements CallbackRegistration {
        private final URL releaseURI;
        private final Callback callback;
        private boolean done = false;

        Registration(URL releaseURI, Callback callback) {
            this.releaseURI = releaseURI;
            this.callback = callback;
        }

        synchronized boolean isDone() {
            return done || destroyed;
        }

        /**
         * Test-and-set under this registration's lock: of a success, failure and cancel racing,
         * only the first caller gets true; every call after destroy gets false.
         */
        synchronized boolean finish() {
            if (isDone()) {
                return false;
            }
            done = true;
            return true;
        }

        @Override
        public void cancel() {
            // The cancel callback fires at once on the caller's thread with a null playlist; a
            // cancel after a result or after destroy does nothing.
            if (finish()) {
                callback.onCancelled(new SMILServiceValue(null, releaseURI));
            }
        }
    }
}
