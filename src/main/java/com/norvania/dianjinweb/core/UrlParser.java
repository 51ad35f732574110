/*
 * Turns a page's middle URL into an ActionRequest: extractParams strips the prefix and
 * UTF-8-decodes the rest, and parseRequest reads that JSON. Both return null on any exception.
 */
package com.norvania.dianjinweb.core;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 解析页面通过 middle 地址传来的参数：{"act":动作, "callback":JS回调名, "args":{...}}
 */
public class UrlParser {
	public static String extractParams(String url, String prefix) {
		try {
			return URLDecoder.decode(url.substring(prefix.length()), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 参数无法解析或动作未知时返回 null
	 */
	public static ActionRequest parseRequest(String params) {
		try {
			JSONObject json = new JSONObject(params);
			int actionId = json.getInt("act");
			if (Action.get(actionId) == null) {
				return null;
			}
			JSONObject args = json.optJSONObject("args");
			// Missing args become an empty object and a missing callback an empty string, so
			// receivers need not null-check.
			return new ActionRequest(actionId, json.optString("callback"), args == null ? new JSONObject() : args);
		} catch (Exception e) {
			return null;
		}
	}
}
