// Stand-in for Tapjoy's SDK (an ad service, not rebuilt): one connection at a time, keeping the
// user's points total and showing a plain wall screen.
package com.tapjoy;

import android.content.Context;
import android.content.Intent;

public class TapjoyConnect {
	/**
	 * The points the user has earned on this wall
	 */
	public static int points;
	private static TapjoyConnect instance;
	private final Context context;

	private TapjoyConnect(Context context) {
		this.context = context;
	}

	/**
	 * Ignores appID and secretKey in this stub, unlike Tapjoy, which connects to its servers with
	 * them.
	 */
	public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
		instance = new TapjoyConnect(context);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints("points", points);
	}

	public void showOffers() {
		context.startActivity(new Intent(context, TJCOffersWebView.class));
	}

	public void showOffersWithCurrencyID(String currencyID, boolean enableCurrencySelector) {
		context.startActivity(new Intent(context, TJCOffersWebView.class).putExtra("currencyID", currencyID));
	}

	public void sendShutDownEvent() {
		instance = null;
	}
}
