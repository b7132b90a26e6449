/*
 * Checks the QA advertiser as a wrapper. Calls to prepareAds and preloadPod go into its own log
 * and are passed to the implementation set through setInjectedImplementation. Pod start and end
 * events of that injected implementation are fired again to the listeners registered on the
 * wrapper. The injection happens before the calls so that both logs record them. Replacing the
 * injected implementation detaches the earlier one's events, and setWaitForPluginEvents changes
 * what preloadPod answers.
 */
package com.calbeto.pdk.ads.qa;

import com.calbeto.event.ValueChangeEvent;
import com.calbeto.event.ValueChangeHandler;
import com.calbeto.pdk.ads.api.AdPlaybackState;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The QA advertiser logs what it is asked and passes on the pod events of the implementation
 * injected into it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertiserImplementationTestImplTest {

    @Test
    public void logsCallsAndForwardsPodEventsOfInjectedImplementation() {
        AdvertiserImplementationTestImpl advertiser = new AdvertiserImplementationTestImpl();
        AdvertiserImplementationTestImpl injected = new AdvertiserImplementationTestImpl();
        // The injected implementation is itself a QA advertiser, so its log can be compared with
        // the outer log call for call.
        advertiser.setInjectedImplementation(injected);

        final List<AdPlaybackState> received = new ArrayList<AdPlaybackState>();
        advertiser.addEventListener(new ValueChangeHandler<AdPlaybackState>() {
            @Override
            public void onValueChange(ValueChangeEvent<AdPlaybackState> event) {
                received.add(event.getValue());
            }
        });

        Playlist playlist = new Playlist();
        Clip clip = new Clip();
        clip.setBaseClip(new BaseClip());
        clip.setClipIndex(3);

        advertiser.prepareAds(playlist);
        // The injected one is a QA advertiser over a no-op one, which never preloads.
        assertFalse(advertiser.preloadPod(clip));
        // With waiting for plug-in events switched on, preloadPod answers true even over a no-op
        // that never preloads. The call is still logged and forwarded like the first one.
        advertiser.setWaitForPluginEvents(true);
        assertTrue(advertiser.preloadPod(clip));

        // Each preloadPod entry carries the clip index, here 3, so both calls read "preloadPod 3".
        // An identical injected log shows that every call was forwarded.
        assertArrayEquals(new String[]{"prepareAds", "preloadPod 3", "preloadPod 3"}, advertiser.getLog());
        assertEquals(1, advertiser.getPrepareAdsPlaylists().size());
        assertSame(playlist, advertiser.getPrepareAdsPlaylists().get(0));
        assertArrayEquals(new String[]{"prepareAds", "preloadPod 3", "preloadPod 3"}, injected.getLog());

        // The argument is null, so the clip carried by the forwarded state has to come from the
        // earlier preloadPod call.
        injected.fireOnAdPodStart(null);
        injected.fireOnAdPodEnd(null);
        assertEquals(2, received.size());
        assertEquals(AdPlaybackState.State.ON_AD_POD_START, received.get(0).getState());
        assertEquals(AdPlaybackState.State.ON_AD_POD_END, received.get(1).getState());
        // The pod events carry the clip of the pod, which the player's event bus reads.
        assertSame(clip, received.get(0).getClip());

        // Once replaced, the former implementation's events are no longer passed on.
        advertiser.setInjectedImplementation(new AdvertiserImplementationNoOp());
        injected.fireOnAdPodStart(null);
        assertEquals(2, received.size());

        // After resetLog the log is a zero-length array, not null.
        advertiser.resetLog();
        assertEquals(0, advertiser.getLog().length);
    }
}
