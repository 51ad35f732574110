/*
 * Maps each numeric act the wall page sends to the ActionHandler class that serves it. get
 * searches linearly and returns null for an unknown act.
 */
package com.norvania.dianjinweb.core;

/**
 * 积分墙页面可请求的动作
 */
public enum Action {
	SHOW_LIST(1, ActionHandler.ShowList.class),
	/**
	 * REFRESH, BACK and REFRESH_DETAIL share Reply, which only answers the page.
	 */
	REFRESH(2, ActionHandler.Reply.class),
	BACK(3, ActionHandler.Reply.class),
	REFRESH_DETAIL(4, ActionHandler.Reply.class),
	DOWNLOAD(5, ActionHandler.Download.class);

	public final int act;
	public final Class<? extends ActionHandler> handler;

	Action(int act, Class<? extends ActionHandler> handler) {
		this.act = act;
		this.handler = handler;
	}

	public static Action get(int act) {
		for (Action action : values()) {
			if (action.act == act) {
				return action;
			}
		}
		return null;
	}
}
