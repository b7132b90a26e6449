/*
 * buildFreewheelContext creates a new context from the ad manager and binds it to the Activity and
 * the parent view. It registers the context with the configuration proxy before any setting, since
 * the proxy applies its settings to that context. It then sets the profile, the site section and
 * the video asset, both of the last two with one random view number, and adds every configured
 * key-value.
 */
package com.calbeto.adk.plugins.ads.freewheel.adplayer.util;

import android.app.Activity;
import android.widget.FrameLayout;

import com.calbeto.adk.plugins.ads.freewheel.adplayer.FreewheelAdPlayer;
import com.calbeto.adk.plugins.ads.freewheel.configuration.FreeWheelConfiguration;
import com.calbeto.adk.plugins.ads.freewheel.configuration.proxy.FreewheelConfigurationProxy;
import com.calbeto.pdk.smil.api.shared.data.Clip;
import com.calbeto.pdk.smil.api.shared.data.Playlist;

import java.util.Map;
import java.util.Random;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

/**
 * Builds a new FreeWheel context for each request: it gets the Activity and the parent view, and
 * through the configuration proxy the profile, site section, key-values of the configuration and,
 * as video asset, the content id and length of the playlist's first content clip.
 */
public class FWContextBuilder {

    public interface HasParentView {
        FrameLayout getParentView();
    }

    private final IAdManager adManager;
    private final Activity activity;
    private final FreeWheelConfiguration configuration;
    private final FreewheelConfigurationProxy configurationProxy;
    private final HasParentView hasParentView;
    /**
     * Draws the random view number, a fresh one per built context.
     */
    private final Random random = new Random();

    public FWContextBuilder(IAdManager adManager, Activity activity, FreewheelAdPlayer.FWAdHandler handler,
                            FreeWheelConfiguration configuration, FreewheelConfigurationProxy configurationProxy,
                            HasParentView hasParentView) {
        this.adManager = adManager;
        this.activity = activity;
        this.configuration = configuration;
        this.configurationProxy = configurationProxy;
        this.hasParentView = hasParentView;
    }

    public IAdContext buildFreewheelContext(Playlist playlist) {
        IAdContext fwContext = adManager.newContext();
        fwContext.setActivity(activity);
        fwContext.setVideoDisplay(hasParentView.getParentView());
        // Must come before the proxy setters below, which apply to the context set here.
        configurationProxy.setFreeWheelAdContext(fwContext);

        int networkId = configuration.getNetworkId();
        int idType = FreewheelConfigurationProxy.AssetIdType.ID_TYPE_CUSTOM.getValue();
        // A value from 0 up to Integer.MAX_VALUE - 1, shared by the site section and the video
        // asset of this context.
        int viewRandom = random.nextInt(Integer.MAX_VALUE);
        configurationProxy.setProfile(configuration.getProfile(), null, null, null);
        configurationProxy.setSiteSection(configuration.getSiteSectionId(), viewRandom, networkId, idType, 0);

        Clip content = null;
        // The first clip that is not an ad becomes the video asset, and ads before it are skipped.
        for (Clip clip : playlist.getClips()) {
            if (!clip.isAd()) {
                content = clip;
                break;
            }
        }
        String videoAssetId = content == null ? null : content.getBaseClip().getContentID();
        // The release length is converted from milliseconds to seconds, for example 90500 to 90.5.
        // With no content clip the asset id is null and the duration 0.
        double duration = content == null ? 0 : content.getBaseClip().getReleaseLength() / 1000.0;
        configurationProxy.setVideoAsset(videoAssetId, duration, null, true, viewRandom, networkId, idType, 0);

        // Every configured pair is added to each context built.
        for (Map.Entry<String, String> keyValue : configuration.getKeyValues().entrySet()) {
            configurationProxy.addKeyValue(keyValue.getKey(), keyValue.getValue());
        }
        return fwContext;
    }
}
