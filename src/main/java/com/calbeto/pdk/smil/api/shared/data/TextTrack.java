package com.calbeto.pdk.smil.api.shared.data;

/**
 * A text track (captions or subtitles) that playback offers.
 */
public class TextTrack {
}
