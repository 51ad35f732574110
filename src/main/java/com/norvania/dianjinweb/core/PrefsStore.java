/*
 * Wraps the private "dianjin" preferences. getString returns "" for a missing key, and putString
 * commits synchronously.
 */
package com.norvania.dianjinweb.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地配置存储
 */
public class PrefsStore {
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("dianjin", Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}
}
