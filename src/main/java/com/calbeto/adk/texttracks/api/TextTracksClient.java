package com.calbeto.adk.texttracks.api;

import com.calbeto.adk.lifecycle.HasLifecycle;

/**
 * The customer's text-track API: lists the text tracks of what plays and chooses one by index.
 */
public interface TextTracksClient extends HasTextTracks, HasLifecycle {
}
