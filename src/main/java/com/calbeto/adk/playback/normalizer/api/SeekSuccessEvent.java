package com.calbeto.adk.playback.normalizer.api;

/**
 * Payload fired by {@link Seekable#getSeekSuccessHandler()} when a seek has reached its target.
 */
public class SeekSuccessEvent {
}
