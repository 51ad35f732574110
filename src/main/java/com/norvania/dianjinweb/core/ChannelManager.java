/*
 * Singleton holding the app id, key and channel given to init. requestEnable and Helper.start send
 * them to the server through SdkManager.Api, so before init they send 0.
 */
package com.norvania.dianjinweb.core;

import android.content.Context;

import com.norvania.dianjinweb.DianJinPlatform;
import com.norvania.dianjinweb.listener.ChannelListener;

/**
 * 应用ID、密钥与渠道
 */
public class ChannelManager {
	private static ChannelManager instance;
	private static final Helper helper = new Helper();
	private int appId;
	private String appKey;
	private int channelId;

	public static synchronized ChannelManager getInstance() {
		if (instance == null) {
			instance = new ChannelManager();
		}
		return instance;
	}

	public static Helper getHelper() {
		return helper;
	}

	public void init(Context context, int appId, String appKey, int channelId) {
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
	}

	public int getAppId() {
		return appId;
	}

	public int getChannelId() {
		return channelId;
	}

	/**
	 * 向服务器查询本渠道广告是否可用
	 */
	public void requestEnable(Context context, final ChannelListener listener) {
		SdkManager.getApi().get(context, "channel", new RequestCallback<String>() {
			@Override
			public void onSuccess(String body) {
				// The trimmed body is parsed as a boolean: only "true", in any case, gives true,
				// and any other body gives false.
				listener.onSuccess(Boolean.parseBoolean(body.trim()));
			}

			@Override
			public void onError(RequestError error) {
				listener.onError(DianJinPlatform.DIANJIN_NET_ERROR, error.message);
			}
		}, "app", appId, "channel", channelId);
	}

	/**
	 * 向服务器上报本渠道的一次启动
	 */
	public static class Helper {
		public void start(Context context) {
			ChannelManager manager = getInstance();
			// No callback is passed, so the reply and any error are discarded.
			SdkManager.getApi().get(context, "start", null, "app", manager.appId, "channel", manager.channelId);
		}
	}
}
