/*
 * A test advertiser that forwards calls to an injected implementation, which is an
 * AdvertiserImplementationNoOp by default. It logs preloadPod and prepareAds calls in order and
 * passes the injected implementation's playback-state and error events on to its own listeners.
 * Tests can override preloadPod's answer with setWaitForPluginEvents. They can also fire pod start
 * and end events by hand, and those events carry the clip from the last preloadPod call.
 */
package com.calbeto.pdk.ads.qa;

import android.widget.FrameLayout;
import android.widget.MediaController;

import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.event.HandlerRegistration;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.ads.api.AdErrorException;
import com.calbeto.pdk.ads.api.AdMediaPlayerControl;
import com.calbeto.pdk.ads.api.AdPlaybackState;
import com.calbeto.pdk.ads.api.AdvertiserImplementation;
import com.calbeto.pdk.ads.api.data.AdInfo;
import com.calbeto.pdk.ads.impl.core.AdvertiserImplementationAbstract;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.List;

public class AdvertiserImplementationTestImpl
  extends AdvertiserImplementationAbstract
  implements AdvertiserImplementation
{
  /**
   * Holds entries such as "preloadPod 3" and "prepareAds" in call order; only resetLog clears it.
   */
  private final List<String> log = new ArrayList<String>();
  private final List<Playlist> prepareAdsPlaylists = new ArrayList<Playlist>();
  private AdvertiserImplementation injectedImplementation;
  private final List<HandlerRegistration> injectedImplementationHandlers = new ArrayList<HandlerRegistration>();
  /**
   * While null, preloadPod returns the injected implementation's answer. Once set, it overrides
   * that answer for every later call.
   */
  private Boolean waitForPluginEvents = null;
  /**
   * Holds the last clip passed to preloadPod and stays null until then. The pod start and end
   * events carry this clip.
   */
  private Clip podClip;

  public AdvertiserImplementationTestImpl()
  {
    // Installs the NoOp so that forwarded calls have a target and its listeners are registered
    // from the start.
    setInjectedImplementation(new AdvertiserImplementationNoOp());
  }

  public boolean preloadPod(Clip clip)
  {
    // The injected call runs first, so it sees every clip even when its answer is overridden. For
    // example, NoOp returns false, but after setWaitForPluginEvents(true) a clip with index 3 logs
    // "preloadPod 3" and returns true.
    boolean returnVal = this.injectedImplementation.preloadPod(clip);
    this.podClip = clip;
    int clipIndex = clip.getClipIndex();
    this.log.add("preloadPod " + clipIndex);
    if (this.waitForPluginEvents != null) {
      returnVal = this.waitForPluginEvents;
    }
    Debug.get().info("PreloadPod finished for clip " + clipIndex + " and returning " + returnVal);
    return returnVal;
  }

  public void prepareAds(Playlist playlist)
  {
    this.injectedImplementation.prepareAds(playlist);
    this.log.add("prepareAds");
    // Keeps every playlist in call order, duplicates included.
    this.prepareAdsPlaylists.add(playlist);
  }

  public boolean isAdClip(Clip clip)
  {
    return this.injectedImplementation.isAdClip(clip);
  }

  public boolean hasPlaybackView()
  {
    return this.injectedImplementation.hasPlaybackView();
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
    return this.injectedImplementation.asAdMediaPlayerControl();
  }

  public MediaController.MediaPlayerControl asMediaPlayerControl()
  {
    return this.injectedImplementation.asMediaPlayerControl();
  }

  public String[] getLog()
  {
    // Returns a new array, so later log changes don't alter a snapshot already taken.
    return this.log.toArray(new String[this.log.size()]);
  }

  public List<Playlist> getPrepareAdsPlaylists()
  {
    // Returns the live list, so later prepareAds calls appear in it.
    return this.prepareAdsPlaylists;
  }

  public void fireOnAdPodStart(AdInfo adInfo)
  {
    // adInfo is ignored. The event carries the clip last given to preloadPod and an empty Playlist.
    this.adPlaybackStateHasValueChangeHandlers.fireEvent(new ValueChangeEvent<AdPlaybackState>(new AdPlaybackState(this.podClip, new Playlist(), AdPlaybackState.State.ON_AD_POD_START)));
  }

  public void fireOnAdPodEnd(AdInfo adInfo)
  {
    // Fires the same event as fireOnAdPodStart but with the pod end state. adInfo is ignored here
    // as well.
    this.adPlaybackStateHasValueChangeHandlers.fireEvent(new ValueChangeEvent<AdPlaybackState>(new AdPlaybackState(this.podClip, new Playlist(), AdPlaybackState.State.ON_AD_POD_END)));
  }

  public void resetLog()
  {
    this.log.clear();
  }

  public void setInjectedImplementation(AdvertiserImplementation injectedImplementation)
  {
    this.injectedImplementation = injectedImplementation;

    // Removes the previous implementation's handlers first, so a replaced implementation's events
    // stop being relayed.
    while (!this.injectedImplementationHandlers.isEmpty()) {
      this.injectedImplementationHandlers.remove(0).removeHandler();
    }
    // Re-fires each playback-state event of the injected implementation on this object's own
    // handlers. Listeners here therefore get both relayed events and hand-fired ones.
    this.injectedImplementationHandlers.add(injectedImplementation.addEventListener(new ValueChangeHandler<AdPlaybackState>()
    {
      public void onValueChange(ValueChangeEvent<AdPlaybackState> adPlaybackStateValueChangeEvent)
      {
        AdvertiserImplementationTestImpl.this.adPlaybackStateHasValueChangeHandlers.fireEvent(adPlaybackStateValueChangeEvent);
      }
    }));
    // Relays error events in the same way.
    this.injectedImplementationHandlers.add(injectedImplementation.addErrorListener(new ValueChangeHandler<AdErrorException>()
    {
      public void onValueChange(ValueChangeEvent<AdErrorException> adErrorExceptionValueChangeEvent)
      {
        AdvertiserImplementationTestImpl.this.adErrorExceptionHasValueChangeHandlers.fireEvent(adErrorExceptionValueChangeEvent);
      }
    }));
  }

  public boolean isWaitForPluginEvents()
  {
    return this.waitForPluginEvents;
  }

  public void setWaitForPluginEvents(boolean waitForPluginEvents)
  {
    this.waitForPluginEvents = waitForPluginEvents;
  }

  public Lifecycle getLifecycle()
  {
    return new Lifecycle() {
      public void onPause() {
      }

      public void onResume() {
      }

      public void destroy() {
        // Only destroy is passed on. It goes to whichever implementation is injected when destroy
        // runs, not the one injected when getLifecycle was called.
        AdvertiserImplementationTestImpl.this.injectedImplementation.getLifecycle().destroy();
      }
    };
  }

  public void setParentView(FrameLayout frameLayout) {

  }
}
