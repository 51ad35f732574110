// Stand-in for Momark's offer wall SDK (an ad service, not rebuilt): remembers the app's keys.
package cn.momark.sdk.wall.control.controller;

public class MomarkInitManager {
	static String appKey;

	public static void init(String key, String devId) {
		appKey = key;
	}
}
