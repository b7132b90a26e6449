/*
 * Immutable description of a piece of content in two coordinate systems, the sequence timeline and
 * the media stream, plus its index, media URL and MIME type. Because identity decides set
 * membership, the content monitor's check of found contents against current ones works only with
 * the same instances the sequencer holds.
 */
package com.calbeto.pdk.contentsequencer.api.data;

import java.net.URL;

/**
 * One piece of content: its range on the sequence timeline (start and end time) and its range
 * inside the media stream (absolute start and end time). Compared by identity.
 */
public class Content
{
  /**
   * For example, start 60000, end 120000, absolute start 90000 and absolute end 150000 describe
   * one minute on both timelines, shifted by 30000 in the stream.
   */
  private final long startTime;
  private final long endTime;
  private final long absoluteStartTime;
  private final long absoluteEndTime;
  /**
   * Logged by the content monitor on each chapter change.
   */
  private final int smilIndex;
  private final URL mediaURI;
  private final boolean endTimeNeedsDurationAdjust;
  private final String mimeType;

  public Content(long startTime, long endTime, long absoluteStartTime, long absoluteEndTime, int smilIndex, URL mediaURI, boolean endTimeNeedsDurationAdjust, String mimeType)
  {
    this.startTime = startTime;
    this.endTime = endTime;
    this.absoluteStartTime = absoluteStartTime;
    this.absoluteEndTime = absoluteEndTime;
    this.smilIndex = smilIndex;
    this.mediaURI = mediaURI;
    this.endTimeNeedsDurationAdjust = endTimeNeedsDurationAdjust;
    this.mimeType = mimeType;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public long getEndTime()
  {
    return endTime;
  }

  public long getAbsoluteStartTime()
  {
    return absoluteStartTime;
  }

  public long getAbsoluteEndTime()
  {
    return absoluteEndTime;
  }

  public int getSmilIndex()
  {
    return smilIndex;
  }

  public URL getMediaURI()
  {
    return mediaURI;
  }

  /**
   * True when the end time is only the release length and the real duration should replace it.
   */
  public boolean isEndTimeNeedsDurationAdjust()
  {
    return endTimeNeedsDurationAdjust;
  }

  public String getMimeType()
  {
    return mimeType;
  }
}
