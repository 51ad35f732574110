/*
 * Holds two static singletons. Config reads settings from PrefsStore once attached to a context
 * and keeps the session bytes in memory. Api builds GET requests against the stored server
 * address, runs them through BackgroundTask and answers on the main thread. fetchConfig attaches
 * Config, downloads the config array and saves every entry to preferences, which the Config
 * getters then read.
 */
package com.norvania.dianjinweb.core;

import android.content.Context;
import android.net.Uri;

import com.norvania.dianjinweb.DianJinPlatform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点金服务器配置与接口。服务器地址取自本地配置 "dianjin_server"
 */
public class SdkManager {
	private static final Config config = new Config();
	private static final Api api = new Api();

	public static Config getConfig() {
		return config;
	}

	public static Api getApi() {
		return api;
	}

	/**
	 * 服务器下发的配置，保存在本地配置中
	 */
	public static class Config {
		private Context context;
		/**
		 * Empty until setSession runs, so requests made before then send an empty session value.
		 */
		private byte[] session = new byte[0];

		void attach(Context context) {
			this.context = context.getApplicationContext();
		}

		private String get(String key) {
			// Null until attach has run; afterwards a missing key gives "".
			return context == null ? null : PrefsStore.getString(context, key);
		}

		/**
		 * 积分墙首页地址
		 */
		public String getHomeUrl() {
			return get("dianjin_url");
		}

		public String getPostParam() {
			return get("dianjin_param");
		}

		public byte[] getSessionBytes() {
			return session;
		}

		void setSession(String sessionId) {
			// Uses the platform default charset, and readers rebuild the text with new String.
			session = sessionId.getBytes();
		}

		public String getDecryptKey(Context context) {
			return PrefsStore.getString(context, "dianjin_key");
		}

		public String getJsCallbackName(Context context) {
			return PrefsStore.getString(context, "dianjin_js");
		}
	}

	public static class Api {
		/**
		 * 后台GET请求服务器的 path，query 为参数名与值交替；回调在主线程
		 */
		public void get(Context context, String path, final RequestCallback<String> callback, Object... query) {
			Uri.Builder builder = Uri.parse(PrefsStore.getString(context, "dianjin_server")).buildUpon()
					.appendPath(path);
			// Reads pairs as name then value and ignores an odd trailing element. Example: ("app",
			// 1, "channel", 1002) gives ?app=1&channel=1002 after the path.
			for (int i = 0; i + 1 < query.length; i += 2) {
				builder.appendQueryParameter(String.valueOf(query[i]), String.valueOf(query[i + 1]));
			}
			new BackgroundTask() {
				@Override
				public Object probeStatus(Object... params) {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL((String) params[0]).openConnection();
						try {
							// A status other than 200 becomes a RequestError with that status and
							// message, and the body is not read.
							if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
								return new RequestError(conn.getResponseCode(), conn.getResponseMessage());
							}
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							copy(conn.getInputStream(), out);
							return out.toString("UTF-8");
						} finally {
							conn.disconnect();
						}
					} catch (IOException e) {
						// Connection and read failures become a RequestError with
						// DIANJIN_NET_ERROR.
						return new RequestError(DianJinPlatform.DIANJIN_NET_ERROR, e.toString());
					}
				}

				@Override
				public void onComplete(Object result, String param) {
					// A null callback, as Helper.start passes, drops the result.
					if (callback == null) {
						return;
					}
					if (result instanceof RequestError) {
						callback.onError((RequestError) result);
					} else {
						callback.onSuccess((String) result);
					}
				}
			}.execute(null, builder.build().toString());
		}

		/**
		 * 获取配置（首页地址、解密密钥、提交参数、JS回调名）并保存
		 */
		public void fetchConfig(final Context context, final RequestCallback<List<ConfigEntry>> callback) {
			config.attach(context);
			get(context, "config", new RequestCallback<String>() {
				@Override
				public void onSuccess(String body) {
					List<ConfigEntry> entries = new ArrayList<ConfigEntry>();
					try {
						// Expects an array of {"name","value"} objects. Entries before a malformed
						// one are already saved when the error is reported.
						JSONArray array = new JSONArray(body);
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							ConfigEntry entry = new ConfigEntry(item.getString("name"), item.getString("value"));
							PrefsStore.putString(context, entry.name, entry.value);
							entries.add(entry);
						}
					} catch (JSONException e) {
						// Goes through this wrapper's onError, which forwards to the caller's
						// callback.
						onError(new RequestError(DianJinPlatform.DIANJIN_NET_ERROR, e.getMessage()));
						return;
					}
					if (callback != null) {
						callback.onSuccess(entries);
					}
				}

				@Override
				public void onError(RequestError error) {
					if (callback != null) {
						callback.onError(error);
					}
				}
			}, "app", ChannelManager.getInstance().getAppId(), "s", new String(config.getSessionBytes()));
		}

		/**
		 * Closes in but not out, which stays with the caller.
		 */
		public static void copy(InputStream in, OutputStream out) throws IOException {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
		}
	}
}
