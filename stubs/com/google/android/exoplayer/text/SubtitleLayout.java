// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.text.SubtitleLayout. It keeps the cues
// and draws nothing.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * The view that shows captions.
 */
public class SubtitleLayout extends View {

    private List<Cue> cues = Collections.emptyList();

    public SubtitleLayout(Context context) {
        super(context);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues;
    }
}
