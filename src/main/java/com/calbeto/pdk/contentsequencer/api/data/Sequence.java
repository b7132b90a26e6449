/*
 * An ordered list of tracks, filled through addTrack. getTracks returns a fresh array, so callers
 * cannot add or drop tracks through it, though the Track objects themselves are shared.
 */
package com.calbeto.pdk.contentsequencer.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks played together; the sequence lasts as long as its longest track.
 */
public class Sequence
{
  private final List<Track> tracks = new ArrayList<Track>();

  public Sequence()
  {
  }

  /**
   * Copies the tracks, so later changes to the source don't reach the copy. The contents are
   * shared, not copied.
   */
  public Sequence(Sequence sequence)
  {
    for (Track track : sequence.getTracks()) {
      Track copy = new Track();
      for (Content content : track.getContents()) {
        copy.addContent(content);
      }
      tracks.add(copy);
    }
  }

  public void addTrack(Track track)
  {
    tracks.add(track);
  }

  public Track[] getTracks()
  {
    return tracks.toArray(new Track[tracks.size()]);
  }
}
