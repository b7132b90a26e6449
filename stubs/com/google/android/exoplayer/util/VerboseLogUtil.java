// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.util.VerboseLogUtil.
package com.google.android.exoplayer.util;

/**
 * Process-wide switches for verbose logging by tag.
 */
public final class VerboseLogUtil {

    private static volatile String[] enabledTags;
    private static volatile boolean enableAllTags;

    private VerboseLogUtil() {
    }

    public static void setEnabledTags(String... tags) {
        enabledTags = tags;
        enableAllTags = false;
    }

    public static void setEnableAllTags(boolean enable) {
        enableAllTags = enable;
    }
}
