/*
 * Stand-in for tv.freewheel.ad.interfaces.IAdContext of the FreeWheel ad SDK, which no registry serves here: only
 * the members this project calls. It contacts no ad server.
 */
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One ad request and the slots it answers with.
 */
public interface IAdContext {
    IConstants getConstants();

    void addEventListener(String eventType, IEventListener listener);

    void submitRequest(double timeoutSeconds);

    void dispose();

    ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    void setActivity(Activity activity);

    Activity getActivity();

    /**
     * The view that ads are drawn in.
     */
    void setVideoDisplay(ViewGroup videoDisplay);

    void setSiteSection(String siteSectionId, int pageViewRandom, int networkId, int idType, int fallbackId);

    void setVideoAsset(String videoAssetId, double duration, String location, boolean autoPlay, int videoPlayRandom,
                       int networkId, int idType, int fallbackId);

    void setVideoAsset(String videoAssetId, double duration, String location, int autoPlayType, int videoPlayRandom,
                       int networkId, int idType, int fallbackId, int durationType);

    void setProfile(String profile, String option1, String option2, String option3);

    void addKeyValue(String key, String value);
}
