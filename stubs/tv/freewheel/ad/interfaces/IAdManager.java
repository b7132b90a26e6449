/*
 * Stand-in for tv.freewheel.ad.interfaces.IAdManager of the FreeWheel ad SDK, which no registry serves here: only
 * the members this project calls. It contacts no ad server.
 */
package tv.freewheel.ad.interfaces;

/**
 * Entry point of the SDK: where the ad server is and which network asks; makes ad contexts.
 */
public interface IAdManager {
    void setServer(String serverUrl);

    void setNetwork(int networkId);

    IAdContext newContext();
}
