/*
 * Links finished downloads to later installs and rewards. initialize subscribes once to
 * DownloadStateManager and keeps each FINISHED app in pending by package name. startTracking
 * registers a package-added receiver that takes out the matching entry, marks it INSTALLED and
 * reports it. report calls the server's "active" path with session, app id, downloaded app id and
 * package, adds the returned reward to the balance and informs the listener. initialize must run
 * before a download finishes, or that app is never matched.
 */
package com.norvania.dianjinweb.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvania.dianjinweb.DianJinPlatform;
import com.norvania.dianjinweb.listener.AppActiveListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活监听：从积分墙下载的应用安装后向服务器上报激活，奖励加入余额
 */
public class AppActiveManager {
	private static AppActiveManager instance;
	/**
	 * 已下载、等待安装的应用，以包名为键
	 */
	private final Map<String, AppDownloadInfo> pending = new HashMap<String, AppDownloadInfo>();
	private DownloadStateManager.StateListener downloadListener;
	private BroadcastReceiver receiver;
	private Context context;
	private AppActiveListener listener;

	public static synchronized AppActiveManager getInstance() {
		if (instance == null) {
			instance = new AppActiveManager();
		}
		return instance;
	}

	/**
	 * 记录下载完成的应用
	 */
	public void initialize() {
		// Keeps repeat calls from registering a second state listener.
		if (downloadListener != null) {
			return;
		}
		downloadListener = new DownloadStateManager.StateListener() {
			@Override
			public void onStateChanged(AppDownloadInfo info) {
				if (info.state == DownloadState.FINISHED) {
					pending.put(info.packageName, info);
				}
			}
		};
		DownloadStateManager.getInstance().addListener(downloadListener);
	}

	public void startTracking(Context ctx) {
		// Unregisters any earlier receiver first, so at most one is registered.
		stopTracking();
		context = ctx.getApplicationContext();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// The data is "package:" plus the name, so the scheme-specific part is the package
				// name. A package with no finished download finds no entry and is ignored.
				AppDownloadInfo info = pending.remove(intent.getData().getSchemeSpecificPart());
				if (info != null) {
					DownloadStateManager.getInstance().setState(info, DownloadState.INSTALLED);
					report(info);
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		context.registerReceiver(receiver, filter);
	}

	public void stopTracking() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public void reset(Context ctx) {
		pending.clear();
	}

	public void setListener(AppActiveListener listener) {
		this.listener = listener;
	}

	private void report(final AppDownloadInfo info) {
		SdkManager.getApi().get(context, "active", new RequestCallback<String>() {
			@Override
			public void onSuccess(String body) {
				try {
					JSONObject json = new JSONObject(body);
					int code = json.getInt("code");
					// Only code 0 carries a reward. Another code goes to the listener with the
					// server's msg, or is dropped when no listener is set.
					if (code == 0) {
						long reward = json.getLong("reward");
						DianJinPlatform.addReward(context, reward);
						if (listener != null) {
							listener.onSuccess(reward);
						}
					} else if (listener != null) {
						listener.onError(code, json.optString("msg"));
					}
				} catch (JSONException e) {
					// A body that is not JSON or lacks code or reward is passed on as a network
					// error.
					onError(new RequestError(DianJinPlatform.DIANJIN_NET_ERROR, e.getMessage()));
				}
			}

			@Override
			public void onError(RequestError error) {
				if (listener != null) {
					listener.onError(DianJinPlatform.DIANJIN_NET_ERROR, error.message);
				}
			}
		}, "s", new String(SdkManager.getConfig().getSessionBytes()), "app", ChannelManager.getInstance()
				.getAppId(), "id", info.appId, "pkg", info.packageName);
	}
}
