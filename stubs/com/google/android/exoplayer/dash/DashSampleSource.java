// Stand-in for ExoPlayer 1.x DASH playback (com.google.android.exoplayer.dash), reduced to one
// source. It loads no segment: preparing reads the MPD manifest for its mediaPresentationDuration
// and, when it has a ContentProtection element, the init data of the DRM session (the text of its
// pssh element, or nothing).
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A DASH presentation: one video and one audio track.
 */
public class DashSampleSource implements SampleSource {

    private static final Pattern DURATION = Pattern.compile("mediaPresentationDuration=\"PT(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?\"");
    private static final Pattern PSSH = Pattern.compile("<(?:\\w+:)?pssh[^>]*>([^<]*)<");

    private final String url;
    private final DefaultUriDataSource dataSource;
    private MediaFormat[] formats = new MediaFormat[0];
    private byte[] drmInitData;

    public DashSampleSource(String url, DefaultUriDataSource dataSource) {
        this.url = url;
        this.dataSource = dataSource;
    }

    @Override
    public void prepare() throws IOException {
        String manifest = dataSource.readText(url);
        if (!manifest.contains("<MPD")) {
            throw new IOException("not a DASH manifest: " + url);
        }
        long durationUs = ExoPlayer.UNKNOWN_TIME;
        Matcher duration = DURATION.matcher(manifest);
        if (duration.find()) {
            double seconds = part(duration.group(1)) * 3600 + part(duration.group(2)) * 60 + part(duration.group(3));
            durationUs = Math.round(seconds * 1000000);
        }
        drmInitData = null;
        if (manifest.contains("ContentProtection")) {
            Matcher pssh = PSSH.matcher(manifest);
            drmInitData = (pssh.find() ? pssh.group(1).trim() : "").getBytes("UTF-8");
        }
        formats = new MediaFormat[] {
                new MediaFormat("video/mp4", durationUs, -1, -1),
                new MediaFormat("audio/mp4", durationUs, -1, -1)
        };
    }

    private static double part(String value) {
        return value == null ? 0 : Double.parseDouble(value);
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
        return drmInitData;
    }
}
