// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.upstream.HttpDataSource (only its
// exceptions are used).
package com.google.android.exoplayer.upstream;

import java.io.IOException;

/**
 * An HTTP data source.
 */
public interface HttpDataSource {

    /** A failure of an HTTP request. */
    class HttpDataSourceException extends IOException {

        public HttpDataSourceException(String message) {
            super(message);
        }
    }

    /** The server answered with a status other than 2xx. */
    final class InvalidResponseCodeException extends HttpDataSourceException {

        public InvalidResponseCodeException(int responseCode, String uri) {
            super("response code " + responseCode + " for " + uri);
        }
    }
}
