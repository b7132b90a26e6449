/*
 * Ordered content list. getContents builds a new array on each call, so changing that array leaves
 * the track unchanged, while the Content objects are shared.
 */
package com.calbeto.pdk.contentsequencer.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents of one track, in the order they were added.
 */
public class Track
{
  private final List<Content> contents = new ArrayList<Content>();

  public void addContent(Content content)
  {
    contents.add(content);
  }

  public Content[] getContents()
  {
    return contents.toArray(new Content[contents.size()]);
  }
}
