// Stand-in for Adwo's offer wall SDK (an ad service, not rebuilt): keeps the user's currency
// total and shows a plain wall screen, telling the listener once it is shown.
package com.zkmm.appoffer;

import android.content.Context;
import android.content.Intent;

import com.adwo.appoffer.AdActivity;

public class ZkmmAppOffer {
	/**
	 * The currency the user has earned on this wall
	 */
	public static int points;
	private static ZkmmAppOffer instance;
	private OfferListener listener;

	public static ZkmmAppOffer getInstance(Context context, String appId) {
		if (instance == null) {
			instance = new ZkmmAppOffer();
		}
		return instance;
	}

	public void setOfferListener(OfferListener offerListener) {
		listener = offerListener;
	}

	public int getTotalOfferVirtualCurrency(Context context) {
		return points;
	}

	public void showOffer(Context context) {
		context.startActivity(new Intent(context, AdActivity.class));
		if (listener != null) {
			listener.onReceiveAd();
		}
	}

	/**
	 * The stand-in shows no progress dialog, so there is nothing to dismiss.
	 */
	public void dismissProgressDialog() {
	}

	public void destroy() {
		instance = null;
	}
}
