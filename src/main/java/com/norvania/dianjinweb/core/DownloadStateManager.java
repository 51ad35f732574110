/*
 * Singleton that passes state changes to registered listeners. setState applies the state and
 * notifies on the main looper, so callers on any thread see the change only after the looper runs.
 */
package com.norvania.dianjinweb.core;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载状态变化通知，在主线程回调
 */
public class DownloadStateManager {
	public interface StateListener {
		void onStateChanged(AppDownloadInfo info);
	}

	private static DownloadStateManager instance;
	/**
	 * Copy-on-write, so listeners may be added or removed while a notification loop runs.
	 */
	private final List<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();

	public static synchronized DownloadStateManager getInstance() {
		if (instance == null) {
			instance = new DownloadStateManager();
		}
		return instance;
	}

	public void addListener(StateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(StateListener listener) {
		listeners.remove(listener);
	}

	public void setState(final AppDownloadInfo info, final DownloadState state) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				info.state = state;
				for (StateListener listener : listeners) {
					listener.onStateChanged(info);
				}
			}
		});
	}
}
