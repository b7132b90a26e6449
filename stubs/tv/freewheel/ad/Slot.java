/*
 * Part of the stand-in for the FreeWheel ad SDK (tv.freewheel.ad), which no registry serves here;
 * the stand-in's own implementation class. It contacts no ad server.
 */
package tv.freewheel.ad;

import java.util.ArrayList;

import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * A slot of the stand-in. play() runs its ads one after another, each for its duration, on a
 * thread of its own, then fires the slot-ended event on its context; stop() ends that run without
 * the event.
 */
public class Slot implements ISlot {

    private final AdContext context;
    private final int timePositionClass;
    private final String customId;
    private final ArrayList<IAdInstance> adInstances = new ArrayList<IAdInstance>();
    private Thread playThread;

    Slot(AdContext context, int timePositionClass, String customId, double[] adDurationsSeconds) {
        this.context = context;
        this.timePositionClass = timePositionClass;
        this.customId = customId;
        for (double duration : adDurationsSeconds) {
            adInstances.add(new AdInstance(duration));
        }
    }

    int getTimePositionClass() {
        return timePositionClass;
    }

    @Override
    public synchronized void play() {
        if (playThread != null && playThread.isAlive()) {
            return;
        }
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (IAdInstance adInstance : adInstances) {
                        Thread.sleep((long) (((AdInstance) adInstance).getDuration() * 1000));
                    }
                } catch (InterruptedException e) {
                    return;
                }
                context.fireEvent(new Event(context.getConstants().EVENT_SLOT_ENDED(), true));
            }
        }, "FreeWheel stand-in slot " + customId);
        playThread.start();
    }

    @Override
    public synchronized void stop() {
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
    }

    @Override
    public String getCustomId() {
        return customId;
    }

    @Override
    public ArrayList<IAdInstance> getAdInstances() {
        return adInstances;
    }
}
