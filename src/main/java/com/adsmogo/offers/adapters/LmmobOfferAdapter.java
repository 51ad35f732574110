/*
 * Wraps the Lmmob offer wall, using the offer key directly as the ad unit id. showOffer launches
 * LmmobAdwallActivity with that id as an extra, and getPoints asks AdUtility for the score through
 * an inner listener. The listener, not the return value, delivers the balance: query and deduction
 * results both go to MogoOffer.pointChange, and failures are only logged by type.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;
import android.content.Intent;

import cn.immob.sdk.AdUtility;
import cn.immob.sdk.listener.AdUtilityListener;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.cavas.show.LmmobAdwallActivity;
import net.cavas.show.util.L;

/**
 * 
 * 功能描述:力美积分墙
 * Lmmob wall
 */
public class LmmobOfferAdapter extends MogoOfferAdapter {

	/**
	 * Copied from offer.key once in the constructor and used for both the score query and the wall
	 * activity.
	 */
	private String adUnitID;

	public LmmobOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙 loaded");
		this.adUnitID = offer.key;
	}

	@Override
	@Deprecated
	public void handle(Context context) {
	}

	@Override
	public long getPoints(Context context, int currType) {
		L.i(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙 获取积分");
		try {
			AdUtility.getScore(adUnitID, context, new AdsMogoAdUtilityListener(),
					null);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙， 查询积分错误：" + e.getMessage());
		}

		// Always 0, because the score is reported asynchronously through AdsMogoAdUtilityListener.
		return 0;
	}

	@Override
	@Deprecated
	public void spendPoints(Context context, int pointsValue) {

	}

	@Override
	@Deprecated
	public void addPoints(Context context, int pointsValue) {

	}

	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙 展示积分墙");
		try {
			Intent intent = new Intent(context, LmmobAdwallActivity.class);
			// Passed under the "adUnitID" extra, so the wall activity gets the same unit id that
			// the score queries use.
			intent.putExtra("adUnitID", adUnitID);
			context.startActivity(intent);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙，展示错误：" + e.getMessage());
		}

	}

	@Override
	public void clear() {
		L.i(MogoOffersUtil.ADSMOGO, "释放力美积分墙");
	}

	private class AdsMogoAdUtilityListener implements AdUtilityListener {

		@Override
		public void onReceiveScore(int scoreType, int score) {
			// Type 1 is a score query result and type 2 a deduction result; both report the new
			// total, and any other type is ignored.
			switch (scoreType) {
			case 1:
				/**
				 * 查询返回最新分数
				 */
				L.i(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙 获取积分成功,"+score);
				MogoOffer.pointChange(context, LmmobOfferAdapter.this, offer.type,
						score);
				break;
			case 2:
				/**
				 * 扣除积分返回积分
				 */
				MogoOffer.pointChange(context, LmmobOfferAdapter.this, offer.type,
						score);
				break;
			default:
				break;
			}
		}

		@Override
		public void onReceiveScoreFailed(int scoreType, int errCode) {
			// A failure changes no points; only the error code is logged, and only for types 1 and
			// 2.
			switch (scoreType) {
			case 1:
				L.e(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙，查询积分错误，错误码是：" + errCode);
				break;
			case 2:
				L.e(MogoOffersUtil.ADSMOGO, "lmmob（力美）积分墙，减少积分错误，错误码是：" + errCode);
				break;
			default:
				break;
			}
		}

	}
}
