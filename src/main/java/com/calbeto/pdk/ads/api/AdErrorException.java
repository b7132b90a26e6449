package com.calbeto.pdk.ads.api;

/**
 * Error reported by an ad plug-in.
 */
public class AdErrorException extends Exception {
}
