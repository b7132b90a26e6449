/*
 * Stand-in for tv.freewheel.ad.interfaces.IAdInstance of the FreeWheel ad SDK, which no registry serves here: only
 * the members this project calls. It contacts no ad server.
 */
package tv.freewheel.ad.interfaces;

/**
 * One ad in a slot.
 */
public interface IAdInstance {
}
