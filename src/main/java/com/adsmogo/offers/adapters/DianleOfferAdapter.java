/*
 * Wraps the Dianle offer wall, using a static flag so SDK initialisation runs once per process
 * until clear() resets it. showOffer opens the wall. getPoints only starts an asynchronous
 * total-money query whose result the listener pushes to MogoOffer.pointChange, so the caller's
 * return value is always 0.
 */
package com.adsmogo.offers.adapters;

import android.app.Activity;
import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.dlnetwork.Dianle;
import com.dlnetwork.GetTotalMoneyListener;

import net.cavas.show.util.L;

/**
 * 
 * 功能描述:点乐积分墙
 * Dianle wall
 */
public class DianleOfferAdapter extends MogoOfferAdapter {

	/**
	 * Shared by all instances, and set only after initDianleContext succeeds.
	 */
	private static boolean isInit = false;

	public DianleOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		if (!isInit) {
			try {
				// The context must be an Activity; otherwise the cast throws, the failure is
				// logged and isInit stays false, so the next adapter tries again.
				Dianle.initDianleContext((Activity) context, offer.key);
				isInit = true;
				L.i(MogoOffersUtil.ADSMOGO, "初始化点乐积分墙成功");
			} catch (Exception e) {
				L.e(MogoOffersUtil.ADSMOGO, "初始化点乐积分墙失败：" + e.getMessage());
			}
		}
	}

	@Override
	@Deprecated
	public void handle(Context context) {
	}

	@Override
	public long getPoints(Context context, int currType) {
		try {
			Dianle.getTotalMoney(new GetTotalMoneyListener() {

				@Override
				public void getTotalMoneySuccessed(String name, long money) {
					try {
						// The narrowing cast keeps only the low 32 bits, so a total above
						// Integer.MAX_VALUE does not come through intact.
						int point = (int) money;
						MogoOffer
								.pointChange(context, DianleOfferAdapter.this, offer.type, point);					
					} catch (Exception e) {
						L.e(MogoOffersUtil.ADSMOGO, "获取点乐积分墙分数失败,"+e.getMessage());
					}
				}

				@Override
				public void getTotalMoneyFailed(String errMsg) {
					L.e(MogoOffersUtil.ADSMOGO, "获取点乐积分墙分数失败,"+errMsg);
				}
			});

			L.i(MogoOffersUtil.ADSMOGO, "获取点乐积分墙分数");
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "获取点乐积分墙分数失败,"+e.getMessage());
		}
		// The real balance arrives later through the listener above.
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
		try {
			Dianle.showOffers();
			L.i(MogoOffersUtil.ADSMOGO, "展示点乐积分墙");
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "展示点乐积分墙失败，"+e.getMessage());
		}

	}

	@Override
	public void clear() {
		L.i(MogoOffersUtil.ADSMOGO, "释放点乐积分墙");
		// Lets the next adapter that is constructed initialise the SDK again.
		isInit = false;
	}

}
