/*
 * Wraps the Midi offer wall, passing the adapter itself to AdWall as the notifier for showing,
 * reading, awarding and spending points. The constructor initialises AdWallManager once per
 * process, after rewriting offer.key and offer.key2 with product and password ids parsed from the
 * JSON key. Each points callback stores the new balance in the static midiPoints and forwards it
 * to MogoOffer.pointChange. getPoints returns the last stored balance, and spendPoints checks
 * against that cached value.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.cavas.show.util.L;
import net.miidi.wall.AdWall;
import net.miidi.wall.AdWallManager;
import net.miidi.wall.IAdWallAwardPointsNotifier;
import net.miidi.wall.IAdWallGetPointsNotifier;
import net.miidi.wall.IAdWallShowAppsNotifier;
import net.miidi.wall.IAdWallSpendPointsNotifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述:Midi积分墙
 * Midi wall; the adapter registers itself as the SDK's notifier for every callback.
 */
public class MiDiOfferAdapter extends MogoOfferAdapter implements
		IAdWallShowAppsNotifier, IAdWallGetPointsNotifier,
		IAdWallAwardPointsNotifier, IAdWallSpendPointsNotifier {

	private static boolean isInit = false;

	/**
	 * Static cache of the last balance reported by any callback; it stays 0 until the first
	 * callback arrives.
	 */
	public static int midiPoints = 0;

	private Offer offer;

	public MiDiOfferAdapter(Context context, Offer offer) throws JSONException {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 loaded");
		this.offer = offer;
		if (!isInit) {
			// The flag is set before the try, so a failed parse or init is not retried until
			// clear() resets it.
			isInit = true;
			try {
				JSONObject json = new JSONObject(this.offer.key);
				// Overwrites the shared Offer's key with the parsed ProductId, so after this
				// offer.key no longer holds the JSON.
				offer.key = json.getString("ProductId");
				offer.key2 = json.getString("PasswordId");
				//初始化midi积分墙
				AdWallManager.init(context, offer.key, offer.key2, false);
			} catch (Throwable e) {
				L.e(MogoOffersUtil.ADSMOGO, "midi积分墙 初始化失败：" + e.getMessage());
			}
		}
	}

	@Override
	@Deprecated
	public void handle(Context context) {
	}

	@Override
	public long getPoints(Context context, int currType) {
		L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 获取积分");
		try {
			AdWall.getPoints(this);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "midi积分墙 获取积分失败："+e.getMessage());
		}
		// Returns the cached balance; the value requested above reaches midiPoints only when
		// onReceivePoints runs.
		return midiPoints;
	}

	@Override
	@Deprecated
	public void spendPoints(Context context, int pointsValue) {
		// The guard uses the cached balance: with midiPoints at 50, spending 30 is sent, while
		// spending 80 is dropped without notice.
		if (pointsValue <= midiPoints) {
			AdWall.spendPoints(pointsValue, this);
		}
	}

	@Override
	@Deprecated
	public void addPoints(Context context, int pointsValue) {
		AdWall.awardPoints(pointsValue, this);
	}

	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 展示积分墙");
		try {
			AdWall.showAppOffers(this);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "midi积分墙 展示积分墙失败"+e.getMessage());
		}
	}

	/**
	 * The show and failure notifier callbacks do nothing, so a failed award, spend or read leaves
	 * midiPoints unchanged.
	 */
	public void onDismissApps() {
	}

	@Deprecated
	public void onFailSpendPoints() {
	}

	public void onFailAwardPoints() {
	}

	public void onFailReceivePoints() {
	}

	public void onShowApps() {
	}

	@Override
	public void onAwardPoints(String currencyName, int point) {
		// Award, receive and spend callbacks all store point as the new total balance.
		MiDiOfferAdapter.midiPoints = point;
		MogoOffer.pointChange(context, this, offer.type, point);
	}

	@Override
	public void onReceivePoints(String currencyName, int point) {
		MiDiOfferAdapter.midiPoints = point;
		MogoOffer.pointChange(context, this, offer.type, point);
	}

	@Override
	public void onSpendPoints(String currencyName, int point) {
		MiDiOfferAdapter.midiPoints = point;
		MogoOffer.pointChange(context, this, offer.type, point);
	}
	@Override
	public void clear() {
		L.i(MogoOffersUtil.ADSMOGO, "释放 midi积分墙");
		// Lets the next adapter that is constructed run AdWallManager.init again.
		isInit = false;
	}
}
