// Stand-in for Wanpu's SDK (an ad service, not rebuilt): one connection at a time, keeping the
// user's points total, changing it on award and spend, and showing a plain wall screen.
package cn.waps;

import android.content.Context;
import android.content.Intent;

public class AppConnect {
	/**
	 * The points the user has earned on this wall
	 */
	public static int points;
	private static AppConnect instance;

	public static AppConnect getInstance(String appId, String channel, Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public static AppConnect getInstance(Context context) {
		return getInstance(null, null, context);
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("points", points);
	}

	public void spendPoints(int value, UpdatePointsNotifier notifier) {
		if (value > points) {
			notifier.getUpdatePointsFailed("not enough points");
		} else {
			points -= value;
			notifier.getUpdatePoints("points", points);
		}
	}

	public void awardPoints(int value, UpdatePointsNotifier notifier) {
		points += value;
		notifier.getUpdatePoints("points", points);
	}

	public void showOffers(Context context) {
		context.startActivity(new Intent(context, OffersWebView.class));
	}

	public void close() {
		instance = null;
	}
}
