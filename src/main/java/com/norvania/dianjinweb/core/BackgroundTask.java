/*
 * probeStatus runs on the shared executor and onComplete on the main thread. param never reaches
 * probeStatus and is only carried to onComplete.
 */
package com.norvania.dianjinweb.core;

import android.os.Handler;
import android.os.Looper;

/**
 * 在后台线程执行 probeStatus，完成后在主线程回调 onComplete
 */
public abstract class BackgroundTask {
	public void execute(final String param, final Object... params) {
		// Bound to the main looper, whichever thread calls execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		ResourceReleaser.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final Object result = probeStatus(params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onComplete(result, param);
					}
				});
			}
		});
	}

	public abstract Object probeStatus(Object... params);

	public void onComplete(Object result, String param) {
	}
}
