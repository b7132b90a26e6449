/*
 * Checks FreewheelAdPlayer end to end against the SDK classes on the test classpath. The test adds
 * one preroll slot to the shared AdManager, then submits a request for a one-clip content
 * playlist. It checks the values the player passed into the configuration proxy, then plays the
 * preroll and runs the main looper until onAdEnd. Last, it checks the ad playlist built from the
 * slot and which ads canPlayAd accepts before and after destroy.
 */
package com.calbeto.adk.plugins.ads.freewheel.adplayer;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.calbeto.adk.plugins.ads.freewheel.configuration.FreeWheelConfiguration;
import com.calbeto.adk.plugins.ads.freewheel.configuration.proxy.FreewheelConfigurationProxyTestImpl;
import com.calbeto.adk.plugins.ads.freewheel.controls.FreewheelAdMediaPlayerControl;
import com.calbeto.pdk.ads.impl.core.AdInfoBean;
import com.calbeto.pdk.ads.impl.core.AdType;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FreewheelAdPlayer submits a request for a playlist and plays a slot through the SDK stand-in,
 * calling onAdStart and onAdEnd.
 */
@RunWith(RobolectricTestRunner.class)
public class FreewheelAdPlayerTest {

    /**
     * One shared instance, so slots added here outlive the test unless cleared.
     */
    private final AdManager adManager = (AdManager) AdManager.getInstance(null);

    @After
    public void clearStandIn() {
        // Clears slots after each test so the next test's slot list starts empty.
        adManager.clearSlots();
    }

    @Test
    public void submitsRequestAndPlaysSlot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout parentView = new FrameLayout(activity);
        // A preroll slot named pre-1 with two ads of 0.1 and 0.25 seconds, which become the two ad
        // clips checked below.
        adManager.addSlot(new Constants().TIME_POSITION_CLASS_PREROLL(), "pre-1", 0.1, 0.25);

        final List<Playlist> started = new CopyOnWriteArrayList<Playlist>();
        final List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();
        // Counted down by onAdEnd; the loop below waits on it.
        final CountDownLatch ended = new CountDownLatch(1);
        FreewheelAdPlayer.FWAdHandler handler = new FreewheelAdPlayer.FWAdHandler() {
            @Override
            public void onError(Throwable throwable) {
                errors.add(throwable);
            }

            @Override
            public void onAdStart(Playlist playlist) {
                started.add(playlist);
            }

            @Override
            public void onAdEnd() {
                ended.countDown();
            }
        };
        // Records the values the ad player passes in, so they can be asserted after
        // submitAdRequest.
        FreewheelConfigurationProxyTestImpl proxy = new FreewheelConfigurationProxyTestImpl();
        FreewheelAdMediaPlayerControl adControl = new FreewheelAdMediaPlayerControl();
        // The configuration's profile, section and key-value pairs are what the assertions after
        // submitAdRequest expect to see in the proxy.
        FreewheelAdPlayer adPlayer = new FreewheelAdPlayer(activity,
                new FreewheelAdPlayer.HasParentView() {
                    @Override
                    public FrameLayout getParentView() {
                        return parentView;
                    }
                },
                new FreeWheelConfiguration("http://localhost/ads", 42, "test-profile", "test-section",
                        Collections.singletonMap("genre", "news")),
                handler, proxy, adControl);

        // Only the base clip's content ID and release length are set, and those are what the
        // request carries.
        Playlist content = new Playlist();
        BaseClip baseClip = new BaseClip();
        baseClip.setContentID("content-7");
        baseClip.setReleaseLength(60000);
        Clip clip = new Clip();
        clip.setBaseClip(baseClip);
        // The clip and its base clip are added to both lists, so the playlist's clips and base
        // clips agree.
        content.getBaseClips().add(baseClip);
        content.getClips().add(clip);

        // The request is checked right after this call returns, so the proxy has been filled by
        // then.
        adPlayer.submitAdRequest(content);
        assertEquals("test-profile", proxy.getProfile());
        assertEquals("test-section", proxy.getSiteSectionId());
        assertEquals("content-7", proxy.getVideoAssetId());
        // The release length of 60000 ms reaches the proxy as 60.0 seconds.
        assertEquals(60.0, proxy.getDuration(), 0.0);
        // The single map entry becomes one key value whose text is genre=news.
        assertEquals("genre=news", proxy.getKeyValues().get(0).toString());

        AdInfoBean preroll = new AdInfoBean(AdType.PREROLL, 0);
        // A preroll at index 0 matches the one preroll slot, so it can be played.
        assertTrue(adPlayer.canPlayAd(preroll));
        adPlayer.playAsyncWhenReady(preroll);

        // The slot is played on the main thread, so its looper is run until the ad ends.
        long deadline = System.currentTimeMillis() + 10000;
        // Each round waits 10 ms for the end, then runs everything queued on the main looper, for
        // up to ten seconds in all.
        while (!ended.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
            // Robolectric queues main-thread work and runs it only when the looper is idled, so
            // without this the ad would never progress.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, ended.getCount());
        assertTrue(errors.isEmpty());
        assertEquals(1, started.size());
        List<Clip> adClips = started.get(0).getClips();
        assertEquals(2, adClips.size());
        // The slot's 0.1 and 0.25 second ads give clips of 100 and 250 ms.
        assertEquals(100, adClips.get(0).getLength());
        assertEquals(250, adClips.get(1).getLength());
        // The second clip follows the first, so it ends at 100 + 250 = 350 ms.
        assertEquals(350, adClips.get(1).getEndTime());

        assertTrue(adPlayer.canPlayAd(preroll));
        // There is no second preroll and no postroll slot, so neither can be played, and the
        // played preroll stays playable.
        assertFalse(adPlayer.canPlayAd(new AdInfoBean(AdType.PREROLL, 1)));
        assertFalse(adPlayer.canPlayAd(new AdInfoBean(AdType.POSTROLL, 0)));
        adPlayer.destroy();
        // After destroy even the preroll that was playable is refused.
        assertFalse(adPlayer.canPlayAd(preroll));
    }
}
