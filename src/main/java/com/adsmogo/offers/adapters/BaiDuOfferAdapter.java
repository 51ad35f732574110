/*
 * Wraps the Baidu offer-wall SDK behind the MogoOfferAdapter methods. The constructor pulls the
 * app id and secret out of the offer's JSON key and hands them to OffersManager. showOffer opens
 * the wall, and getPoints reads the balance synchronously and reports it through
 * MogoOffer.pointChange.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.baidu.mobads.appoffers.OffersManager;

import net.cavas.show.util.L;

import org.json.JSONObject;

/**
 * 
 * 功能描述 :百度积分墙
 * Baidu wall
 */
public class BaiDuOfferAdapter extends MogoOfferAdapter {

	public BaiDuOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		try {
			// Both credentials come from the same JSON key, and a missing field yields an empty
			// string instead of an exception, so setup carries on with that empty value.
			OffersManager.setAppSid(getIdOrKey(offer.key, "AppID"));
			OffersManager.setAppSec(getIdOrKey(offer.key, "AppSEC"));
			L.i(MogoOffersUtil.ADSMOGO, "打开百度积分墙");
		} catch (Exception e) {
			L.i(MogoOffersUtil.ADSMOGO, "打开百度积分墙失败:" + e.getMessage());
		}

	}

	@Override
	@Deprecated
	public void handle(Context context) {

	}

	@Override
	public void showOffer(Context context) {
		try {
			OffersManager.showOffers(context);
			L.i(MogoOffersUtil.ADSMOGO, "展示百度积分墙");
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "百度积分墙显示失败："+e.getMessage());
		}

	}

	@Override
	public long getPoints(Context context, int currType) {
		int points = 0;
		try {
			// The balance is read synchronously here, so it can be returned directly; if the read
			// throws, pointChange is skipped and 0 is returned.
			points = OffersManager.getPoints(context);
			MogoOffer.pointChange(context, this, offer.type, points);
			L.i(MogoOffersUtil.ADSMOGO, "获取百度积分墙积分");
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "百度积分墙获取积分失败："+e.getMessage());
		}
		return points;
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
	public void clear() {
		L.i(MogoOffersUtil.ADSMOGO, "释放百度积分墙");
	}
	/**
	 * 取得id
	 */
	public String getIdOrKey(String key, String name) {
		// For a key {"AppID":"a","AppSEC":"b"}, the name "AppSEC" gives "b"; malformed JSON or an
		// absent name leaves this empty string.
		String id = "";
		try {
			JSONObject json = new JSONObject(key);
			id = json.getString(name);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "百度积分墙 请检查您积分墙ID填写是否正确; "+e.getMessage());
		}
		return id;
	}
}
