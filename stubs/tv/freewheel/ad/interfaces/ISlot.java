/*
 * Stand-in for tv.freewheel.ad.interfaces.ISlot of the FreeWheel ad SDK, which no registry serves here: only
 * the members this project calls. It contacts no ad server.
 */
package tv.freewheel.ad.interfaces;

import java.util.ArrayList;

/**
 * A slot of ads at one time position.
 */
public interface ISlot {
    void play();

    void stop();

    String getCustomId();

    ArrayList<IAdInstance> getAdInstances();
}
