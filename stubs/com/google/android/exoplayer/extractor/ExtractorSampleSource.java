// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.extractor.ExtractorSampleSource. It
// parses no container: preparing only opens the URI, and the duration stays unknown.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;

/**
 * A progressive media file (MP4 and the like): one video and one audio track.
 */
public class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final DefaultUriDataSource dataSource;
    private MediaFormat[] formats = new MediaFormat[0];

    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    @Override
    public void prepare() throws IOException {
        dataSource.check(uri.toString());
        formats = new MediaFormat[] {
                new MediaFormat("video/unknown", ExoPlayer.UNKNOWN_TIME, -1, -1),
                new MediaFormat("audio/unknown", ExoPlayer.UNKNOWN_TIME, -1, -1)
        };
    }

    @Override
    public int getTrackCount() {
        return formats.length;
    }

    @Override
    public MediaFormat getFormat(int track) {
        return formats[track];
    }

    @Override
    public byte[] getDrmInitData() {
        return null;
    }
}
