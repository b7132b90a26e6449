/*
 * Fetches a string-described asset and hands the typed result to a callback.
 */
package com.calbeto.pdk.util;

/**
 * Loads an asset asynchronously and reports to the callback.
 */
public interface ILoader<E> {
	void load(String assetInfo, ILoaderCallback<E> callback);
}
