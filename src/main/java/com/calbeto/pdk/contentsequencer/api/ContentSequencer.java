/*
 * The sequencer that ContentMonitorDefaultImpl drives. setSequence loads the contents. update and
 * seek move the position and return a ContentChange naming what became current. The find methods
 * look contents up by their position in the stream.
 */
package com.calbeto.pdk.contentsequencer.api;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.contentsequencer.api.data.ContentChange;
import com.calbeto.pdk.contentsequencer.api.data.Sequence;

import java.util.Set;

/**
 * Follows a position along a sequence of contents and reports which contents become current.
 * Positions are on the sequence timeline; "absolute" positions are inside the media streams.
 */
public interface ContentSequencer
{
  void setSequence(Sequence sequence)
    throws NullPointerException, IllegalArgumentException;

  /**
   * Takes the real media duration for contents whose end time needs a duration adjust.
   */
  void adjustDuration(long duration);

  Sequence getSequence();

  long getPosition();

  long getDuration();

  ContentChange seek(long position)
    throws IllegalArgumentException;

  Set<Content> getCurrentContent();

  Set<Content> findNewContentAtPosition(long position);

  /**
   * Returns a set because two contents that share a boundary can both hold the position.
   */
  Set<Content> findContentAtAbsolutePosition(long position);

  /**
   * Both nearest lookups may return null, and the content monitor falls back to the next case when
   * they do.
   */
  Content findNearestContentAfterAbsolutePosition(long position);

  Content findNearestContentBeforeAbsolutePosition(long position);

  /**
   * Moves the position by the given progress, not to it.
   */
  ContentChange update(long progress)
    throws IllegalArgumentException;

  /**
   * Moves the position by the given progress without reporting the changes it passes.
   */
  void adjust(long progress);

  /**
   * ContentMonitorDefaultImpl does not register here; it fires its own chapter channel instead.
   */
  HasValueChangeHandlers<ContentChange> getContentChangeHandler();
}
