/*
 * Its result is the list that ContentMonitorDefaultImpl.play places on one track, in list order.
 */
package com.calbeto.pdk.chapters.api;

import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;

import java.util.List;

/**
 * Turns the clips of a playlist into the contents of the chapter timeline, ads left out.
 */
public interface ChapterContentBuilder
{
  List<Content> build(List<BaseClip> baseClips);
}
