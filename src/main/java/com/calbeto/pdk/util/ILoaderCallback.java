/*
 * Receives a loader's result on success or an Error on failure.
 */
package com.calbeto.pdk.util;

public interface ILoaderCallback<E> {
	public void onSuccess(E result);
	public void onFailure(Error error);
}
