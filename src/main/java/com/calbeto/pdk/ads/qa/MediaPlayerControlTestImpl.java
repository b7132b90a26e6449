/*
 * A settable fake ad player control: getters return what the setters stored, start and pause flip
 * the playing flag, and seeking has no effect.
 */
package com.calbeto.pdk.ads.qa;

import android.annotation.TargetApi;
import android.os.Build;

import com.calbeto.pdk.ads.api.AdMediaPlayerControl;

public class MediaPlayerControlTestImpl
  implements AdMediaPlayerControl
{
  /**
   * Until a setter runs, the numbers are 0 and the flags are false; playing also starts false.
   */
  private int duration;
  private int currentPosition;
  private boolean canPause;
  private boolean canSeekBackward;
  private boolean canSeekForward;
  private int bufferedPercentage;
  private boolean playing = false;

  public void start()
  {
    playing = true;
  }

  public void pause()
  {
    playing = false;
  }

  public int getDuration()
  {
    return this.duration;
  }

  public int getCurrentPosition()
  {
    return this.currentPosition;
  }

  /**
   * Ignored: currentPosition changes only through setCurrentPosition.
   */
  public void seekTo(int pos)
  {
  }

  public boolean isPlaying()
  {
    return playing;
  }

  public int getBufferPercentage()
  {
    return this.bufferedPercentage;
  }

  public boolean canPause()
  {
    return this.canPause;
  }

  public boolean canSeekBackward()
  {
    return this.canSeekBackward;
  }

  public boolean canSeekForward()
  {
    return this.canSeekForward;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public int getAudioSessionId()
  {
    // Returns 0 on every call; no other value is produced.
    return 0;
  }

  /**
   * Values are stored as given, with no range check, so a negative duration or a percentage above
   * 100 is returned unchanged.
   */
  public void setDuration(int duration)
  {
    this.duration = duration;
  }

  public void setCurrentPosition(int currentPosition)
  {
    this.currentPosition = currentPosition;
  }

  public void setBufferedPercentage(int bufferedPercentage)
  {
    this.bufferedPercentage = bufferedPercentage;
  }

  public void setCanSeekBackward(boolean seekBackward)
  {
    this.canSeekBackward = seekBackward;
  }

  public void setCanSeekForward(boolean seekForward)
  {
    this.canSeekForward = seekForward;
  }

  public void setCanPause(boolean canPause)
  {
    this.canPause = canPause;
  }
}
