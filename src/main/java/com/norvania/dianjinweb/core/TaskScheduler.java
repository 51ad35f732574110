/*
 * Lazily created singleton that refreshes the config from the server every 30 minutes on one
 * background thread, with the first fetch 30 minutes after start. start always stops any earlier
 * executor first, so repeated starts never stack timers, and stop uses shutdownNow, which
 * interrupts a fetch in progress.
 */
package com.norvania.dianjinweb.core;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 定时从服务器刷新配置
 */
public class TaskScheduler {
	private static TaskScheduler instance;
	private ScheduledExecutorService scheduler;

	public static synchronized TaskScheduler getInstance() {
		if (instance == null) {
			instance = new TaskScheduler();
		}
		return instance;
	}

	public synchronized void start(final Context context) {
		stop();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				SdkManager.getApi().fetchConfig(context, null);
			}
		}, 30, 30, TimeUnit.MINUTES);
	}

	public synchronized void stop() {
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
		}
	}
}
