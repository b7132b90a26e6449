/*
 * Keeps a content sequencer in step with the video kernel. play lays the contents on one track and
 * starts at position zero. update converts each kernel position to the chapter timeline and
 * advances the sequencer by the difference. seek works the other way: it takes a chapter position
 * and returns the kernel position to seek to. Every content that the sequencer reports as newly
 * current becomes currentChapter and is fired on one channel, so listeners see chapter changes
 * from play, update and seek alike. The methods that read or change state are synchronized on this
 * object.
 */
package com.calbeto.pdk.chapters.impl.core;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.chapters.api.ContentMonitor;
import com.calbeto.pdk.chapters.api.data.ChapterChange;
import com.calbeto.pdk.contentsequencer.api.ContentSequencer;
import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.contentsequencer.api.data.ContentChange;
import com.calbeto.pdk.contentsequencer.api.data.Sequence;
import com.calbeto.pdk.contentsequencer.api.data.Track;
import com.calbeto.util.log.debug.Debug;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Drives the content sequencer from the video kernel: lays the contents on one track, maps kernel
 * (absolute) positions to the chapter timeline and back, and fires a ChapterChange on every
 * chapter change, the first one included.
 */
public class ContentMonitorDefaultImpl
  implements ContentMonitor
{
  /**
   * getSeekHandler returns this channel, but it fires on every chapter change, not only on seeks.
   */
  private final HasValueChangeHandlers<ChapterChange> chapterChangeHandlers = new HasValueChangeHandlersTrait<ChapterChange>();
  private final ContentSequencer contentSequencer;
  /**
   * Holds the last content fired. It is null until a change is reported and is cleared again by
   * play and reset.
   */
  private ChapterChange currentChapter;

  @Inject
  public ContentMonitorDefaultImpl(ContentSequencer contentSequencer)
  {
    this.contentSequencer = contentSequencer;
  }

  /**
   * Returns the change to the first chapter, which is also fired.
   */
  @Override
  public synchronized ContentChange play(List<Content> contents)
    throws MalformedURLException, NullPointerException, IllegalArgumentException
  {
    Debug.get().log("ContentMonitorDefaultImpl, play: " + contents.size() + " contents");
    Track track = new Track();
    for (Content content : contents) {
      track.addContent(content);
    }
    Sequence sequence = new Sequence();
    sequence.addTrack(track);
    contentSequencer.setSequence(sequence);
    // Cleared before the first update, so a chapter from an earlier playlist is not left as
    // current if the new playlist reports none.
    currentChapter = null;
    // An update by zero progress reports the contents current at the start, which fires the first
    // chapter.
    return fireChapterChanges(contentSequencer.update(0));
  }

  /**
   * Maps a kernel position to the chapter timeline. A position between contents (an ad stitched
   * into the stream) maps to the end of the content before it, or before the first content to the
   * start of the first.
   */
  @Override
  public synchronized long getPlaybackPosition(long position)
  {
    Content content = findContentAtAbsolutePosition(position);
    if (content != null) {
      // The offset inside the content carries over. For example, a content at 60000 on the
      // timeline that starts at 90000 in the stream maps kernel position 95000 to 60000 + 95000 -
      // 90000 = 65000.
      return content.getStartTime() + position - content.getAbsoluteStartTime();
    }
    Content before = contentSequencer.findNearestContentBeforeAbsolutePosition(position);
    if (before != null) {
      return before.getEndTime();
    }
    Content after = contentSequencer.findNearestContentAfterAbsolutePosition(position);
    if (after != null) {
      return after.getStartTime();
    }
    // With no content anywhere, the position passes through unchanged.
    return position;
  }

  /**
   * Takes the kernel position and moves the sequencer by the difference on the chapter timeline.
   */
  @Override
  public synchronized void update(long position)
    throws IllegalArgumentException
  {
    // The sequencer moves by an amount rather than to a position, so the difference is taken. For
    // example, a chapter position of 65000 with the sequencer at 64000 advances it by 1000.
    long progress = getPlaybackPosition(position) - contentSequencer.getPosition();
    fireChapterChanges(contentSequencer.update(progress));
  }

  /**
   * Takes a position on the chapter timeline; the changed-at position of the result is the kernel
   * position to seek to.
   */
  @Override
  public synchronized ContentChange seek(long position)
    throws IllegalArgumentException
  {
    // Seeking before the lookup lets the current-content check below see the target chapter.
    ContentChange contentChange = fireChapterChanges(contentSequencer.seek(position));
    Content content = findContentAtPlaybackPosition(position);
    // Without a matching content, the chapter position is used as the kernel position.
    long kernelPosition = position;
    if (content != null) {
      // The reverse of getPlaybackPosition: chapter position 65000 in a content at 60000 that
      // starts at 90000 in the stream gives 90000 + 65000 - 60000 = 95000.
      kernelPosition = content.getAbsoluteStartTime() + position - content.getStartTime();
    }
    Debug.get().log("ContentMonitorDefaultImpl, seek: " + position + " --> kernel position " + kernelPosition);
    // ContentChange is immutable, so it is rebuilt with only the changed-at position replaced.
    return new ContentChange(contentChange.getContents(), kernelPosition, contentChange.isAdjacentChapter(), contentChange.isSeeking());
  }

  @Override
  public synchronized ChapterChange getCurrentChapter()
  {
    return currentChapter;
  }

  @Override
  public synchronized void reset()
  {
    Debug.get().log("ContentMonitorDefaultImpl, reset");
    // Only the chapter is forgotten; the sequencer keeps its sequence and position.
    currentChapter = null;
  }

  @Override
  public HasValueChangeHandlers<ChapterChange> getSeekHandler()
  {
    // Not synchronized, because the channel is final and its copy-on-write list allows concurrent
    // adds.
    return chapterChangeHandlers;
  }

  @Override
  public synchronized void updateDuration(long duration)
  {
    // Passed straight to the sequencer; no chapter is fired here, even if content bounds change.
    contentSequencer.adjustDuration(duration);
  }

  private ContentChange fireChapterChanges(ContentChange contentChange)
  {
    // Runs while the caller holds this object's lock, so handlers run synchronously on that thread
    // and already see currentChapter set to the fired content. When several contents become
    // current at once, each is fired in set order and the last one stays current.
    for (Content content : contentChange.getContents()) {
      Debug.get().log("ContentMonitorDefaultImpl, chapter change to smil index " + content.getSmilIndex());
      currentChapter = new ChapterChange(content);
      chapterChangeHandlers.fireEvent(new ValueChangeEvent<ChapterChange>(currentChapter));
    }
    // Returned unchanged so that callers can pass it on.
    return contentChange;
  }

  /**
   * On a boundary shared by two contents, the current one wins.
   */
  private Content findContentAtAbsolutePosition(long position)
  {
    Set<Content> found = contentSequencer.findContentAtAbsolutePosition(position);
    for (Content content : contentSequencer.getCurrentContent()) {
      if (found.contains(content)) {
        return content;
      }
    }
    // Otherwise the first content the set yields is taken, and null is returned when nothing
    // covers the position.
    for (Content content : found) {
      return content;
    }
    return null;
  }

  /**
   * The current content holds the position; at the very end of the timeline, where no content
   * does, the one ending there is taken.
   */
  private Content findContentAtPlaybackPosition(long position)
  {
    // Returns the first current content without checking it against the position.
    for (Content content : contentSequencer.getCurrentContent()) {
      return content;
    }
    for (Track track : contentSequencer.getSequence().getTracks()) {
      for (Content content : track.getContents()) {
        // Both ends are inclusive, so on a shared boundary the earlier content in track order
        // wins.
        if (content.getStartTime() <= position && position <= content.getEndTime()) {
          return content;
        }
      }
    }
    return null;
  }
}
