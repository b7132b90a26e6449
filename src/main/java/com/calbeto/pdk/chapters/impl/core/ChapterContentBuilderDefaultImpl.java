/*
 * Builds the content list for a clip list: BaseClipParser parses the non-ad clips, and the results
 * are laid end to end on one timeline. A malformed clip URL is reported to the injected exception
 * listener, and an empty list is returned instead.
 */
package com.calbeto.pdk.chapters.impl.core;

import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.chapters.api.ChapterContentBuilder;
import com.calbeto.pdk.contentsequencer.api.data.Content;
import com.calbeto.pdk.error.api.HasPlayerExceptionListener;
import com.calbeto.pdk.error.api.PlayerException;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ChapterContentBuilderDefaultImpl
  implements ChapterContentBuilder
{
  private final BaseClipParser baseClipParser = new BaseClipParser();
  private HasPlayerExceptionListener hasPlayerExceptionListener;

  @Inject
  public ChapterContentBuilderDefaultImpl(HasPlayerExceptionListener hasPlayerExceptionListener)
  {
    this.hasPlayerExceptionListener = hasPlayerExceptionListener;
  }

  public List<Content> build(List<BaseClip> baseClips)
  {
    try {
      return trimAdjustContent(this.baseClipParser.makeMediaDataList(baseClips));
    } catch (MalformedURLException failure) {
      // After a URL failure, no entries are returned, not even those parsed before it.
      this.hasPlayerExceptionListener.fireEvent(new ValueChangeEvent<PlayerException>(new PlayerException(failure, 0, 0)));
    }
    // Reached only after the catch, so callers get an empty list rather than null.
    return new ArrayList<Content>();
  }

  List<Content> trimAdjustContent(List<Content> mediaDataList)
  {
    List<Content> adjustedContent = new ArrayList<Content>();

    long previousEndTime = 0L;
    for (Content mediaData : mediaDataList) {
      // Each entry keeps its length but starts where the previous entry ended, and its original
      // start and end move into the clip begin and end slots. For example, 10000–40000 followed by
      // 5000–15000 becomes 0–30000 and 30000–40000.
      long thisEndTime = mediaData.getEndTime() - mediaData.getStartTime() + previousEndTime;
      adjustedContent.add(new Content(previousEndTime, thisEndTime, mediaData.getStartTime(), mediaData.getEndTime(), mediaData.getSmilIndex(), mediaData.getMediaURI(), mediaData.isEndTimeNeedsDurationAdjust(), mediaData.getMimeType()));

      previousEndTime = thisEndTime;
    }
    return adjustedContent;
  }
}
