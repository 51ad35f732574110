/*
 * Sends a register request with ChannelManager's app and channel ids plus the given key and SDK
 * name. A successful reply's session is trimmed and stored in the config, while a failure is only
 * logged and leaves the previous session in place.
 */
package com.norvania.dianjinweb.core;

import android.content.Context;
import android.util.Log;

/**
 * 向服务器注册SDK，得到会话
 */
public class SdkRegistrar {
	public static void register(Context context, String appKey, String sdkName) {
		ChannelManager manager = ChannelManager.getInstance();
		SdkManager.getApi().get(context, "register", new RequestCallback<String>() {
			@Override
			public void onSuccess(String session) {
				SdkManager.getConfig().setSession(session.trim());
			}

			@Override
			public void onError(RequestError error) {
				Log.w("DianJin", "注册SDK失败：" + error.message);
			}
		}, "app", manager.getAppId(), "key", appKey, "channel", manager.getChannelId(), "sdk", sdkName);
	}
}
