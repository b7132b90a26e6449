/*
 * Runs M3U8 loads as DownloadTasks on a private single-thread executor, so downloads run one at a
 * time in submission order. Both setters must be injected before load is called. load first checks
 * connectivity through the context taken from the player view. It then checks that its own pool
 * and the player thread's executor are still running. If either check fails, load reports an Error
 * to the callback at once, on the caller's thread, and submits nothing. destroy in the returned
 * lifecycle shuts the pool down.
 */
package com.calbeto.pdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.calbeto.adk.lifecycle.HasLifecycle;
import com.calbeto.adk.lifecycle.Lifecycle;
import com.calbeto.adk.player.thread.api.HasPlayerThread;
import com.calbeto.pdk.util.download.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

public class M3U8QueuedDownloader implements ILoader<String>, HasLifecycle {
	
	private Context context;
	private HasPlayerThread hasPlayerThread;
	/**
	 * A single worker thread means a second load waits in the queue until the first task finishes.
	 */
	ExecutorService pool = Executors.newSingleThreadExecutor(); 
	
	@Inject
	public void setPlayerView(@Named("playerView") ViewGroup view) {
		context = view.getContext();
	}
	
	@Inject
	public void setHasPlayerThread(HasPlayerThread hasPlayerThread) {
		this.hasPlayerThread = hasPlayerThread;
	}

	@Override
	
	public void load(String assetInfo, ILoaderCallback<String> callback) {

		boolean downloadThreadPoolShutdown = pool.isShutdown(); 
		boolean playerThreadPoolShutdown = hasPlayerThread.getPlayerThread().asExecutorService().isShutdown();
		
		if (checkConnected()) {
			if  (!downloadThreadPoolShutdown && !playerThreadPoolShutdown) {
				// The task gets the player thread along with the callback.
				pool.submit(new DownloadTask(assetInfo, callback, hasPlayerThread));
			}
			else {
				String errStr = String.format("Error, thread pools should be running: %s thread pool shutdown %s, PlayerThreadPool shutdown %s", 
						this.getClass().getSimpleName(),
						downloadThreadPoolShutdown,
						playerThreadPoolShutdown);
				// Both failure paths call back synchronously, before load returns.
				callback.onFailure( new Error(errStr));
			}
		} else {
			callback.onFailure( new Error(String.format("%s system reported no network connectivity",  this.getClass().getSimpleName())));
		}
	}

	private boolean checkConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null with no default network; that counts as offline.
		if (networkInfo != null && networkInfo.isConnected()) {
		    return true;
		}
		return false;
	}


	@Override
	public Lifecycle getLifecycle() {
		// Each call builds a new Lifecycle, but they all act on the same pool.
		return new Lifecycle() {
			
			@Override
			public void destroy() {
				// shutdown lets queued and running tasks finish for up to 60 seconds; after that,
				// or on interrupt, shutdownNow interrupts them. Any load after this fails with the
				// shutdown error.
				pool.shutdown(); 
				try {
					if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
						pool.shutdownNow();
					}
				} catch (InterruptedException e) {
					pool.shutdownNow();
				}
			}
			
			// Pause and resume leave the pool running.
			@Override
			public void onResume() {
				
			}
			
			@Override
			public void onPause() {
				
			}
		};
	}
	
}
