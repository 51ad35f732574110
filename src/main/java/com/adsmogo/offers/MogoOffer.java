/*
 * Holds one app-wide point listener and a per-type impression counter. Adapters report point
 * totals through pointChange, which forwards them only when a listener is set.
 */
package com.adsmogo.offers;

import android.content.Context;
import android.util.SparseIntArray;

import com.adsmogo.offers.adapters.MogoOfferAdapter;
import com.adsmogo.offers.obj.Offer;

/**
 * 积分墙入口：向应用通知积分变化，统计展示次数
 */
public class MogoOffer {
	/**
	 * 积分变化监听器，由应用设置
	 */
	public interface MogoOfferPointCallBack {
		void pointChange(Context context, int type, int points);
	}

	/**
	 * Static, so the last callback set applies to every adapter; null silences reports.
	 */
	private static MogoOfferPointCallBack pointCallBack;

	/**
	 * 展示统计
	 */
	public static final MogoOffersManager mogoOffersManager = new MogoOffersManager();

	public static void setMogoOfferPointCallBack(MogoOfferPointCallBack callBack) {
		pointCallBack = callBack;
	}

	/**
	 * 适配器得到平台当前累计积分后调用，告知应用
	 */
	public static void pointChange(Context context, MogoOfferAdapter adapter, int type, int points) {
		if (pointCallBack != null) {
			pointCallBack.pointChange(context, type, points);
		}
	}

	public static class MogoOffersManager {
		private final SparseIntArray impressions = new SparseIntArray();

		/**
		 * 按平台类型统计积分墙展示次数
		 */
		public synchronized void countImpression(Offer offer) {
			// SparseIntArray.get returns 0 for an unseen type, so the first impression stores 1.
			impressions.put(offer.type, impressions.get(offer.type) + 1);
		}

		public synchronized int getImpressions(int type) {
			return impressions.get(type);
		}
	}
}
