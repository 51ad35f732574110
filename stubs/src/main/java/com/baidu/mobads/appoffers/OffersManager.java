// Stand-in for Baidu's offer wall SDK (an ad service, not rebuilt): keeps the app's id and the
// user's points total, and shows a plain wall screen.
package com.baidu.mobads.appoffers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class OffersManager {
	/**
	 * The points the user has earned on this wall
	 */
	public static int points;
	private static String appSid;
	private static String appSec;

	public static void setAppSid(String sid) {
		appSid = sid;
	}

	public static void setAppSec(String sec) {
		appSec = sec;
	}

	public static void showOffers(Context context) {
		context.startActivity(new Intent(context, OffersActivity.class));
	}

	public static int getPoints(Context context) {
		if (TextUtils.isEmpty(appSid) || TextUtils.isEmpty(appSec)) {
			throw new IllegalStateException("AppSid/AppSec not set");
		}
		return points;
	}

	/**
	 * The wall screen
	 */
	public static class OffersActivity extends Activity {
	}
}
