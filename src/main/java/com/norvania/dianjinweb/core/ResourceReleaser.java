/*
 * Lazily creates one cached thread pool and shares it. releaseAll shuts it down and interrupts
 * running tasks, and the next getExecutor builds a new pool.
 */
package com.norvania.dianjinweb.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK共用的后台线程，destory时释放
 */
public class ResourceReleaser {
	private static ResourceReleaser instance;
	private ExecutorService executor;

	public static synchronized ResourceReleaser getInstance() {
		if (instance == null) {
			instance = new ResourceReleaser();
		}
		return instance;
	}

	public synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

	public synchronized void releaseAll() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
}
