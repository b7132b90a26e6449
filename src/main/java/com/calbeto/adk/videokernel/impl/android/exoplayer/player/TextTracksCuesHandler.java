/*
 * Shows caption cues from the DemoPlayer in a SubtitleLayout and switches text tracks, posting
 * visibility and track changes to the player container view so they run on its UI thread. A track
 * index of -1 hides the layout and leaves the player's track selection alone. Any other index
 * shows the layout and selects that text track, which requires setPlayer to have been called
 * first.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.view.View;

import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;

import java.util.List;

public class TextTracksCuesHandler implements DemoPlayer.CaptionListener {

    private final SubtitleLayout subtitleLayout;
    private final View playerContainer;
    /**
     * Starts at 0, so calling updateTextTrackVisibility before any setTextTrackIdx shows the
     * layout.
     */
    private int textTrackIdx;
    private DemoPlayer player;

    public TextTracksCuesHandler(SubtitleLayout subtitleLayout, View playerContainer) {
        this.subtitleLayout = subtitleLayout;
        this.playerContainer = playerContainer;
    }

    @Override
    public void onCues(List<Cue> cues) {
        subtitleLayout.setCues(cues);
    }

    public void setTextTrackIdx(final int trackIdx) {
        playerContainer.post(new Runnable() {
            @Override
            public void run() {
                textTrackIdx = trackIdx;
                // This already runs inside a posted runnable, so the show or hide is posted again
                // and takes effect after the track selection below.
                updateTextTrackVisibility();
                // -1 means text tracks are disabled
                if (trackIdx != -1) {
                    player.setSelectedTrack(DemoPlayer.TYPE_TEXT, trackIdx);
                }

            }
        });
    }

    public void hideTextTrack() {
        playerContainer.post(new Runnable() {
            @Override
            public void run() {
                subtitleLayout.setVisibility(View.INVISIBLE);
            }
        });
    }


    private void showTextTrack() {
        playerContainer.post(new Runnable() {
            @Override
            public void run() {
                subtitleLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void updateTextTrackVisibility() {
        if(textTrackIdx == -1) {
            hideTextTrack();
        } else {
            showTextTrack();
        }
    }

    public void setPlayer(DemoPlayer demoPlayer) {
        this.player = demoPlayer;
    }
}
