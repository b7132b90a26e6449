/*
 * Downloads text on whichever thread runs it, then delivers at most one outcome to the callback on
 * the player thread. run reads the URL through JSONLoader and turns any exception, such as a
 * malformed URL or an I/O error, into an Error. It then posts a small task that calls onFailure
 * when that Error exists and onSuccess otherwise.
 */
package com.calbeto.pdk.util.download;

import com.calbeto.adk.player.thread.api.HasPlayerThread;
import com.calbeto.pdk.util.ILoaderCallback;
import com.calbeto.service.json.impl.JSONLoader;
import com.calbeto.util.log.debug.Debug;

import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * Reads an http or file URL as UTF-8 text, then posts the result to the player thread without
 * waiting for it.
 */
public class DownloadTask implements Runnable {
	private final String assetInfo;
	private final ILoaderCallback<String> callback;
	private final HasPlayerThread hasPlayerThread;

	public DownloadTask(String assetInfo, ILoaderCallback<String> callback, HasPlayerThread hasPlayerThread) {
		this.assetInfo = assetInfo;
		this.callback = callback;
		this.hasPlayerThread = hasPlayerThread;
	}

	@Override
	public void run() {
		String result = null;
		Error failure = null;
		try {
			result = new JSONLoader().loadJSON(new URL(assetInfo));
		} catch (Exception e) {
			Debug.get().warn("DownloadTask failed for " + assetInfo + ": " + e);
			failure = new Error("Download of " + assetInfo + " failed: " + e, e);
		}
		final String finalResult = result;
		final Error finalFailure = failure;
		ExecutorService playerThread = hasPlayerThread.getPlayerThread().asExecutorService();
		// If the player thread has shut down, the outcome is dropped and the callback is never
		// called.
		if (playerThread.isShutdown()) {
			return;
		}
		playerThread.submit(new Runnable() {
			@Override
			public void run() {
				if (finalFailure != null) {
					callback.onFailure(finalFailure);
				} else {
					callback.onSuccess(finalResult);
				}
			}
		});
	}
}
