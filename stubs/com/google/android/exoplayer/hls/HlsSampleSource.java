// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.hls.HlsSampleSource. It loads no segment:
// preparing reads the playlist (following the first variant of a master playlist) and sums its
// EXTINF segment lengths; a playlist without EXT-X-ENDLIST is live and has no known duration.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;
import java.net.URL;

/**
 * An HLS stream: one video and one audio track.
 */
public class HlsSampleSource implements SampleSource {

    /** Told, on the engine thread, whether the loaded playlist is live. */
    public interface EventListener {
        void onPlaylistLoaded(boolean live);
    }

    private final String url;
    private final DefaultUriDataSource dataSource;
    private final EventListener eventListener;
    private MediaFormat[] formats = new MediaFormat[0];

    public HlsSampleSource(String url, DefaultUriDataSource dataSource, EventListener eventListener) {
        this.url = url;
        this.dataSource = dataSource;
        this.eventListener = eventListener;
    }

    @Override
    public void prepare() throws IOException {
        String playlistUrl = url;
        String text = read(playlistUrl);
        if (text.contains("#EXT-X-STREAM-INF")) {
            playlistUrl = new URL(new URL(playlistUrl), firstUri(text)).toString();
            text = read(playlistUrl);
        }
        double seconds = 0;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                seconds += Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
            }
        }
        boolean live = !text.contains("#EXT-X-ENDLIST");
        long durationUs = live ? ExoPlayer.UNKNOWN_TIME : Math.round(seconds * 1000000);
        formats = new MediaFormat[] {
                new MediaFormat("video/mp2t", durationUs, -1, -1),
                new MediaFormat("audio/mp4a-latm", durationUs, -1, -1)
        };
        eventListener.onPlaylistLoaded(live);
    }

    private String read(String playlistUrl) throws IOException {
        String text = dataSource.readText(playlistUrl);
        if (!text.trim().startsWith("#EXTM3U")) {
            throw new IOException("not an HLS playlist: " + playlistUrl);
        }
        return text;
    }

    private static String firstUri(String masterPlaylist) throws IOException {
        boolean afterStreamInf = false;
        for (String line : masterPlaylist.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                afterStreamInf = true;
            } else if (afterStreamInf && line.length() > 0 && !line.startsWith("#")) {
                return line;
            }
        }
        throw new IOException("master playlist without a variant");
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
