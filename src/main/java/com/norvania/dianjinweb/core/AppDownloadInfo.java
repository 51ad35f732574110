/*
 * Built from the page's args JSON; absent fields become 0, empty or false. It is Serializable so
 * it can travel as an Intent extra, and state starts at WAITTING.
 */
package com.norvania.dianjinweb.core;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 积分墙页面要求下载的应用
 */
public class AppDownloadInfo implements Serializable {
	public int appId;
	public String name;
	public String url;
	public String packageName;
	public int serverAppVersion;
	/**
	 * 打开类广告：已安装即可，不比较版本
	 */
	public boolean isOpen;
	public DownloadState state = DownloadState.WAITTING;

	public AppDownloadInfo(JSONObject args) {
		appId = args.optInt("id");
		name = args.optString("name");
		url = args.optString("url");
		packageName = args.optString("pkg");
		serverAppVersion = args.optInt("version");
		isOpen = args.optBoolean("open");
	}
}
