package com.calbeto.pdk.ads.qa;

import android.widget.FrameLayout;
import android.widget.MediaController;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.pdk.ads.api.AdMediaPlayerControl;
import com.calbeto.pdk.ads.api.AdvertiserImplementation;
import com.calbeto.pdk.ads.impl.core.AdvertiserImplementationAbstract;
import com.calbeto.pdk.ads.qa.lifecycle.NoOpLifecycle;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

public class AdvertiserImplementationNoOp
  extends AdvertiserImplementationAbstract
  implements AdvertiserImplementation
{
  private AdMediaPlayerControl adMediaPlayerControl = new MediaPlayerControlTestImpl();

  public boolean preloadPod(Clip clip)
  {
    // Returns false for every clip. AdvertiserImplementationTestImpl passes this answer on unless
    // its waitForPluginEvents override is set.
    return false;
  }

  public void prepareAds(Playlist playlist)
  {
  }

  public boolean isAdClip(Clip clip)
  {
    // Every clip counts as an ad, whatever its data.
    return true;
  }

  public boolean hasPlaybackView()
  {
    return true;
  }

  public void setParentView(FrameLayout frameLayout)
  {
  }

  public void finish()
  {
  }

  public String getId()
  {
    return getClass().getName();
  }

  public AdMediaPlayerControl asAdMediaPlayerControl()
  {
    // Both control views return the same field, so a control given to setAdMediaPlayerControl
    // shows up in each.
    return this.adMediaPlayerControl;
  }

  public MediaController.MediaPlayerControl asMediaPlayerControl()
  {
    return this.adMediaPlayerControl;
  }

  public void setAdMediaPlayerControl(AdMediaPlayerControl adMediaPlayerControl)
  {
    this.adMediaPlayerControl = adMediaPlayerControl;
  }

  public Lifecycle getLifecycle()
  {
    // Each call builds a new NoOpLifecycle.
    return new NoOpLifecycle();
  }
}
