/*
 * Adapts the DianJinPlatform offer wall to the MogoOfferAdapter contract: setup happens in the
 * constructor, balance reporting in getPoints, wall display in showOffer and teardown in clear.
 * Credentials come from the offer's key, a JSON string read by getIdOrKey. The static isInit flag
 * is shared by all instances, so platform initialization runs once until clear resets it. handle,
 * spendPoints and addPoints do nothing.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.norvania.dianjinweb.DianJinPlatform;

import net.cavas.show.util.L;

import org.json.JSONObject;

public class DianJinOfferAdapter extends MogoOfferAdapter {

	/**
	 * Shared across instances; it becomes true only after initialize returns, and false again
	 * after clear.
	 */
	private static boolean isInit = false;
	public static int dianjinPoints = 0;

	public DianJinOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "金积分墙 loaded");
		try {
			if (!isInit) {
				// offer.key must be a JSON object holding "AppId" and "AppKey". If AppId is missing or
				// not numeric, this throws and initialization is skipped.
				// isInit then stays false so the next instance tries again.
				int appId = Integer.parseInt(getIdOrKey(offer.key, "AppId"));
				String appKey = getIdOrKey(offer.key, "AppKey");
				// 积分墙初始化
				DianJinPlatform.initialize(context, appId, appKey);
				isInit = true;
			}
			// 隐藏积分悬浮icon
			DianJinPlatform.hideFloatView(context);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "请检查您点金积分墙初始化失败:" + e.getMessage());
		}
	}

	/**
	 * 点金不需要实现
	 */
	@Override
	@Deprecated
	public void handle(Context context) {

	}

	/**
	 * 点金获取当前积分
	 */
	@Override
	public long getPoints(Context context, int updataTag) {
		L.i(MogoOffersUtil.ADSMOGO, "点金 获得 当前积分");
		long balance = DianJinPlatform.getBalance(context);
		dianjinPoints = (int) balance;
		// The balance reaches callers only through this callback and the static dianjinPoints
		// field; the value returned by this method is always 0.
		MogoOffer.pointChange(context, this, offer.type, dianjinPoints);
		return 0;
	}

	@Override
	@Deprecated
	public void spendPoints(Context context, int points) {

	}

	@Override
	@Deprecated
	public void addPoints(Context context, int points) {

	}

	/**
	 * 显示积分墙
	 */
	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "点金 展示积分墙");
		try {
			DianJinPlatform.showOfferWall(context);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "点金 展示积分墙失败：" + e.getMessage());
		}
	}

	public String getIdOrKey(String key, String param) {
		String idOrKey = "";
		try {
			JSONObject jsonObject = new JSONObject(key);
			// A malformed JSON string or a missing param is caught and logged here, so the caller
			// gets the initial empty value instead of an exception.
			idOrKey = jsonObject.getString(param);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "请检查您点金积分墙ID填写是否正确; " + e);
		}
		return idOrKey;
	}

	@Override
	public void clear() {
		// 释放资源
		DianJinPlatform.destory(context);
		// Resetting the flag makes the next adapter constructor call initialize again.
		isInit = false;
		L.i(MogoOffersUtil.ADSMOGO, "释放点金积分墙");
	}

}
