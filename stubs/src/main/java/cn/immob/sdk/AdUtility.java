// Stand-in for Lmmob's SDK (an ad service, not rebuilt): keeps the user's score for an ad unit.
package cn.immob.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.immob.sdk.listener.AdUtilityListener;

public class AdUtility {
	/**
	 * The score the user has earned on this wall
	 */
	public static int score;

	/**
	 * Answers a query (score type 1); an empty ad unit fails with error code 1.
	 */
	public static void getScore(String adUnitID, Context context, AdUtilityListener listener, String userId) {
		if (TextUtils.isEmpty(adUnitID)) {
			listener.onReceiveScoreFailed(1, 1);
		} else {
			listener.onReceiveScore(1, score);
		}
	}
}
