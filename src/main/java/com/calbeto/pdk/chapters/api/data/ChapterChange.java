/*
 * Immutable wrapper around one Content, fired by the content monitor each time a chapter becomes
 * current.
 */
package com.calbeto.pdk.chapters.api.data;

import com.calbeto.pdk.contentsequencer.api.data.Content;

/**
 * The chapter that became current.
 */
public class ChapterChange
{
  private final Content content;

  public ChapterChange(Content content)
  {
    this.content = content;
  }

  public Content getContent()
  {
    return content;
  }
}
