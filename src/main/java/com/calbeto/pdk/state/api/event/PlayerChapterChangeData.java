package com.calbeto.pdk.state.api.event;

/**
 * Payload of a PlayerChapterChange.
 */
public class PlayerChapterChangeData {
}
