// Stand-in for Momark's offer wall SDK (an ad service, not rebuilt): keeps the user's points total.
package cn.momark.sdk.wall.control.controller;

import android.content.Context;
import android.text.TextUtils;

public class MomarkPointsManager {
	/**
	 * The points the user has earned on this wall
	 */
	public static int points;

	public static int queryPoints(Context context) {
		if (TextUtils.isEmpty(MomarkInitManager.appKey)) {
			throw new IllegalStateException("Momark not initialised");
		}
		return points;
	}
}
