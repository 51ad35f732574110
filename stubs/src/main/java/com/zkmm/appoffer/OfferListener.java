// Stand-in for Adwo's offer wall SDK (an ad service, not rebuilt).
package com.zkmm.appoffer;

public interface OfferListener {
	void onReceiveAd();

	void onFailedToReceiveAd();
}
