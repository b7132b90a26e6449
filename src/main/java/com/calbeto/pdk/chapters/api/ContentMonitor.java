/*
 * Declares the operations for tracking playback through a list of Content items: play and seek
 * return a ContentChange, update takes a position, and ChapterChange listeners register through
 * getSeekHandler.
 */
package com.calbeto.pdk.chapters.api;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.pdk.chapters.api.data.ChapterChange;
import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.contentsequencer.api.data.ContentChange;

import java.net.MalformedURLException;
import java.util.List;

public interface ContentMonitor
{
  /**
   * MalformedURLException is checked, so every caller of play must handle it.
   */
  ContentChange play(List<Content> contents)
    throws MalformedURLException, NullPointerException, IllegalArgumentException;

  long getPlaybackPosition(long position);

  void update(long position)
    throws IllegalArgumentException;

  ContentChange seek(long position)
    throws IllegalArgumentException;

  ChapterChange getCurrentChapter();

  void reset();

  HasValueChangeHandlers<ChapterChange> getSeekHandler();

  void updateDuration(long duration);
}
