// Stand-in for MiDi's offer wall SDK (an ad service, not rebuilt): keeps the user's points total,
// changes it on award and spend, and shows a plain wall screen.
package net.miidi.wall;

import android.content.Intent;

public class AdWall {
	/**
	 * The points the user has earned on this wall
	 */
	public static int points;

	public static void getPoints(IAdWallGetPointsNotifier notifier) {
		if (AdWallManager.context == null) {
			notifier.onFailReceivePoints();
		} else {
			notifier.onReceivePoints("points", points);
		}
	}

	public static void awardPoints(int value, IAdWallAwardPointsNotifier notifier) {
		points += value;
		notifier.onAwardPoints("points", points);
	}

	public static void spendPoints(int value, IAdWallSpendPointsNotifier notifier) {
		if (value > points) {
			notifier.onFailSpendPoints();
		} else {
			points -= value;
			notifier.onSpendPoints("points", points);
		}
	}

	public static void showAppOffers(IAdWallShowAppsNotifier notifier) {
		AdWallManager.context.startActivity(new Intent(AdWallManager.context, AdWallActivity.class));
		notifier.onShowApps();
	}
}
