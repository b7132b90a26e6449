// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.upstream.HttpDataSource (only its
// response code exception is used).
package com.google.android.exoplayer.upstream;

import java.io.IOException;

/**
 * An HTTP data source.
 */
public interface HttpDataSource {

    /** The server answered with a status other than 2xx. */
    final class InvalidResponseCodeException extends IOException {

        public InvalidResponseCodeException(int responseCode, String uri) {
            super("response code " + responseCode + " for " + uri);
        }
    }
}
