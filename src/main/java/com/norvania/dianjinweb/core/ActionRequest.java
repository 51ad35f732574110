/*
 * Immutable parsed form of one page request: the act number, the page's callback name and its JSON
 * args.
 */
package com.norvania.dianjinweb.core;

import org.json.JSONObject;

/**
 * 积分墙页面发来的动作
 */
public class ActionRequest {
	public final int actionId;
	/**
	 * 页面的JS回调名，可为空
	 */
	public final String callback;
	public final JSONObject args;

	public ActionRequest(int actionId, String callback, JSONObject args) {
		this.actionId = actionId;
		this.callback = callback;
		this.args = args;
	}
}
