/*
 * Immutable result of a sequencer move: the contents that became current, the position where that
 * happened, whether it was a seek and whether the new chapter is adjacent. The content monitor
 * fires one chapter for each content and, after a seek, replaces the position with the kernel
 * position.
 */
package com.calbeto.pdk.contentsequencer.api.data;

import java.util.Set;

/**
 * The contents that became current at a position; empty when none did.
 */
public class ContentChange
{
  private final Set<Content> contents;
  private final long changedAtPosition;
  private final boolean isAdjacentChapter;
  private final boolean isSeeking;

  public ContentChange(Set<Content> contents, long changedAtPosition, boolean isAdjacentChapter, boolean isSeeking)
  {
    this.contents = contents;
    this.changedAtPosition = changedAtPosition;
    this.isAdjacentChapter = isAdjacentChapter;
    this.isSeeking = isSeeking;
  }

  public Set<Content> getContents()
  {
    return contents;
  }

  public long getChangedAtPosition()
  {
    return changedAtPosition;
  }

  /**
   * False when the change was latent: the new content does not follow the old one closely.
   */
  public boolean isAdjacentChapter()
  {
    return isAdjacentChapter;
  }

  public boolean isSeeking()
  {
    return isSeeking;
  }
}
