// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.text.Cue.
package com.google.android.exoplayer.text;

/**
 * One caption to show.
 */
public class Cue {
}
