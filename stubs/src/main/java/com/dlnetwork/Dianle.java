// Stand-in for Dianle's offer wall SDK (an ad service, not rebuilt): keeps the user's money total
// and shows a plain wall screen.
package com.dlnetwork;

import android.app.Activity;
import android.content.Intent;

public class Dianle {
	/**
	 * The money the user has earned on this wall
	 */
	public static long totalMoney;
	private static Activity activity;

	public static void initDianleContext(Activity context, String appId) {
		activity = context;
	}

	public static void getTotalMoney(GetTotalMoneyListener listener) {
		if (activity == null) {
			listener.getTotalMoneyFailed("not initialised");
		} else {
			listener.getTotalMoneySuccessed("money", totalMoney);
		}
	}

	public static void showOffers() {
		activity.startActivity(new Intent(activity, DianleOfferActivity.class));
	}
}
