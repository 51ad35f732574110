package com.adsmogo.offers.adapters;

import android.content.Context;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.cavas.show.util.L;

public class WanpuOfferAdapter extends MogoOfferAdapter implements
		UpdatePointsNotifier {

	public WanpuOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "\u4e07\u8c31\u79ef\u5206\u5899 loaded");
		this.offer = offer;
		if (appConnect == null) {
			try {
				appConnect = AppConnect
						.getInstance(offer.key, "WAPS", context);
			} catch (Exception e) {
				L.e(MogoOffersUtil.ADSMOGO, "\u4e07\u8c31\u79ef\u5206\u5899 \u521d\u59cb\u5316\u5931\u8d25\uff1a" + e.getMessage());
			}
		}
	}

	@Deprecated
	public void handle(Context context) {	}

	@Override
	public long getPoints(Context context, int type) {
		L.i(MogoOffersUtil.ADSMOGO, "\u4e07\u8c31\u79ef\u5206\u5899 \u83b7\u53d6\u79ef\u5206");
		try {
			// Runs on a null appConnect if initialisation failed or clear() ran; the catch logs
			// the exception and the stored total is still returned.
			appConnect.getPoints(this);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "\u4e07\u8c31\u79ef\u5206\u5899 \u83b7\u53d6\u79ef\u5206\u5931\u8d25\uff1a" + e.getMessage());
		}
		// The total requested above is delivered through getUpdatePoints, so this returns the last
		// total already stored, 0 before any callback.
		return wanpuPoints;
	}

	@Deprecated
	public void spendPoints(Context context, int pointTotal) {

	}

	@Deprecated
	public void addPoints(Context context, int pointTotal) {	}

	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "\u4e07\u8c31\u79ef\u5206\u5899 \u5c55\u793a\u79ef\u5206\u5899");
		try {
			appConnect.showOffers(context);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "\u4e07\u8c31\u79ef\u5206\u5899 \u5c55\u793a\u79ef\u5206\u5899\u5931\u8d25\uff1a" + e.getMessage());
		}
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Stored before notifying MogoOffer so that getPoints returns this total from now on.
		wanpuPoints = pointTotal;
		MogoOffer.pointChange(context, this, offer.type, pointTotal);
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		L.w(MogoOffersUtil.ADSMOGO, "\u4e07\u666e\u66f4\u65b0\u79ef\u5206\u5931\u8d25");
	}

	private AppConnect appConnect;

	private Offer offer;

	public int wanpuPoints;

	@Override
	public void clear() {
		// Requires a successful initialisation and no earlier clear(), since appConnect is
		// dereferenced without a null check.
		appConnect.close();
		appConnect = null;
		L.i(MogoOffersUtil.ADSMOGO, "\u91ca\u653e\u4e07\u666e\u79ef\u5206\u5899");
	}
}
