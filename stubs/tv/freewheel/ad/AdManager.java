/*
 * Stand-in for tv.freewheel.ad.AdManager of the FreeWheel ad SDK, which no registry serves here: only
 * the members this project calls, plus the configuration of the slots its requests answer with.
 * It contacts no ad server.
 */
package tv.freewheel.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

/**
 * The one ad manager of the process. It asks no server (the server and network are accepted and
 * not used): each context it makes answers with the slots configured here (addSlot) at the time
 * the context was made.
 */
public class AdManager implements IAdManager {

    private static AdManager instance;

    private final List<SlotSpec> slotSpecs = new ArrayList<SlotSpec>();

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    @Override
    public void setServer(String serverUrl) {
    }

    @Override
    public void setNetwork(int networkId) {
    }

    @Override
    public synchronized IAdContext newContext() {
        return new AdContext(new ArrayList<SlotSpec>(slotSpecs));
    }

    /**
     * Configures a slot that later requests answer with: its time-position class (see
     * {@link Constants}), its custom id and the durations of its ads in seconds.
     */
    public synchronized void addSlot(int timePositionClass, String customId, double... adDurationsSeconds) {
        slotSpecs.add(new SlotSpec(timePositionClass, customId, adDurationsSeconds));
    }

    public synchronized void clearSlots() {
        slotSpecs.clear();
    }

    static class SlotSpec {
        final int timePositionClass;
        final String customId;
        final double[] adDurationsSeconds;

        SlotSpec(int timePositionClass, String customId, double[] adDurationsSeconds) {
            this.timePositionClass = timePositionClass;
            this.customId = customId;
            this.adDurationsSeconds = adDurationsSeconds.clone();
        }
    }
}
