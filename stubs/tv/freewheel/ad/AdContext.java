/*
 * Part of the stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which no registry serves here;
 * the stand-in's own implementation class. It contacts no ad server.
 */
package tv.freewheel.ad;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * A context of the stand-in. A submitted request is answered on a thread of its own with the slots
 * the manager was configured with; the request-complete event then fires. The video display and
 * the targeting values set on it are accepted and not used. dispose() may be called more than once.
 */
public class AdContext implements IAdContext {

    private final IConstants constants = new Constants();
    private final List<AdManager.SlotSpec> slotSpecs;
    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<String, List<IEventListener>>();
    private final List<Slot> slots = new CopyOnWriteArrayList<Slot>();
    private volatile boolean disposed = false;
    private volatile Activity activity;

    AdContext(List<AdManager.SlotSpec> slotSpecs) {
        this.slotSpecs = slotSpecs;
    }

    @Override
    public IConstants getConstants() {
        return constants;
    }

    @Override
    public synchronized void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new CopyOnWriteArrayList<IEventListener>();
            listeners.put(eventType, list);
        }
        list.add(listener);
    }

    void fireEvent(IEvent event) {
        List<IEventListener> list = listeners.get(event.getType());
        if (disposed || list == null) {
            return;
        }
        for (IEventListener listener : list) {
            listener.onEvent(event);
        }
    }

    @Override
    public void submitRequest(double timeoutSeconds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (AdManager.SlotSpec spec : slotSpecs) {
                    slots.add(new Slot(AdContext.this, spec.timePositionClass, spec.customId, spec.adDurationsSeconds));
                }
                fireEvent(new Event(constants.EVENT_REQUEST_COMPLETE(), true));
            }
        }, "FreeWheel stand-in request").start();
    }

    @Override
    public void dispose() {
        disposed = true;
        for (Slot slot : slots) {
            slot.stop();
        }
        listeners.clear();
    }

    @Override
    public ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
        ArrayList<ISlot> result = new ArrayList<ISlot>();
        for (Slot slot : slots) {
            if (slot.getTimePositionClass() == timePositionClass) {
                result.add(slot);
            }
        }
        return result;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setVideoDisplay(ViewGroup videoDisplay) {
    }

    @Override
    public void setSiteSection(String siteSectionId, int pageViewRandom, int networkId, int idType, int fallbackId) {
    }

    @Override
    public void setVideoAsset(String videoAssetId, double duration, String location, boolean autoPlay, int videoPlayRandom,
                              int networkId, int idType, int fallbackId) {
    }

    @Override
    public void setVideoAsset(String videoAssetId, double duration, String location, int autoPlayType, int videoPlayRandom,
                              int networkId, int idType, int fallbackId, int durationType) {
    }

    @Override
    public void setProfile(String profile, String option1, String option2, String option3) {
    }

    @Override
    public void addKeyValue(String key, String value) {
    }
}
