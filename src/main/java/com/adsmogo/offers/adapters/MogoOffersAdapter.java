/*
 * Keeps points in one static counter shared by every instance and reports each read, add and
 * successful spend through MogoOffer.pointChange. The wall opens as DianjinWebAcitivity with
 * offer.key in the "url" extra.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;
import android.content.Intent;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.norvania.dianjinweb.web.DianjinWebAcitivity;

import net.cavas.show.util.L;

/**
 * 
 * 功能描述:芒果自有积分墙，offer.key 为积分墙页面地址
 * Mogo's own wall
 */
public class MogoOffersAdapter extends MogoOfferAdapter {
	/*
	 * 当前积分
	 */
	public static int mogoPoints;

	public MogoOffersAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "芒果积分墙 loaded");
	}

	@Override
	@Deprecated
	public void handle(Context context) {
	}

	@Override
	public long getPoints(Context context, int whichDomain) {
		L.i(MogoOffersUtil.ADSMOGO, "芒果积分墙 获取积分");
		MogoOffer.pointChange(context, this, offer.type, mogoPoints);
		return mogoPoints;
	}

	@Override
	public void spendPoints(Context context, int points) {
		// Spends only when enough remain: holding 10, a spend of 20 changes and reports nothing,
		// while a spend of 10 leaves 0.
		if (points <= mogoPoints) {
			mogoPoints -= points;
			MogoOffer.pointChange(context, this, offer.type, mogoPoints);
		}
	}

	@Override
	public void addPoints(Context context, int points) {
		mogoPoints += points;
		MogoOffer.pointChange(context, this, offer.type, mogoPoints);
	}

	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "芒果积分墙 展示积分墙");
		// A failure to start the screen is logged, not thrown to the caller.
		try {
			Intent intent = new Intent(context, DianjinWebAcitivity.class);
			intent.putExtra("url", offer.key);
			context.startActivity(intent);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "芒果积分墙 展示积分墙失败：" + e.getMessage());
		}
	}

	@Override
	public void clear() {
		L.i(MogoOffersUtil.ADSMOGO, "释放芒果积分墙");
	}
}
