/*
 * Gives the decoder's own position, without any normalisation.
 */
package com.calbeto.adk.videokernel.api;

/**
 * The position as the decoder reports it, without the pause and seek normalisation of the control.
 */
public interface RawMetrics
{
    int getCurrentPosition();
}
