/*
 * Attaches the SDK config to the application context.
 */
package com.norvania.dianjinweb.core;

import android.content.Context;

/**
 * 让配置读取应用的本地存储
 */
public class EnvironmentInit {
	public static void prepare(Context context) {
		SdkManager.getConfig().attach(context);
	}
}
