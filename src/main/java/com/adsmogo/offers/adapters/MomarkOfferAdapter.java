/*
 * Wraps the Momark wall SDK. The constructor parses appKey and devId out of offer.key as JSON and
 * initialises the SDK at most once while a static flag stays set; clear resets that flag.
 * getPoints queries the total synchronously and reports it through MogoOffer.pointChange before
 * returning it, and showOffer opens the wall. Spending, adding and handle do nothing.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import cn.momark.sdk.wall.control.activity.MomarkAppWallActivity;
import cn.momark.sdk.wall.control.controller.MomarkInitManager;
import cn.momark.sdk.wall.control.controller.MomarkPointsManager;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.cavas.show.util.L;

import org.json.JSONObject;

/**
 * 
 * 
 * MomarkOfferAdapter<BR>
 * 项目名称：adsmogo_offers<BR>
 * 类名称：MomarkOfferAdapter<BR>
 * 类描述：Momark积分墙适配器，由于Momark积分墙需要初始化，因此在构造函数里加了一个Momark
 * SDK的初始化<BR>
 * 
 */
public class MomarkOfferAdapter extends MogoOfferAdapter {
	/*
	 * 避免Momark初始化两次
	 */
	private static boolean isLoaded;
	/*
	 * Momark应用AppKey
	 */
	private String appKey;
	/*
	 * Momark应用DevKey
	 */
	private String devId;

	/*
	 * 主要初始化Momark应用AppKey和DevKey
	 */
	public MomarkOfferAdapter(Context context, Offer offer) {
		super(context, offer);

		L.i(MogoOffersUtil.ADSMOGO, "Momark积分墙 loaded");
		/*
		 * 获取Momark应用AppKey
		 */
		appKey = getIdOrKey(offer.key, "appKey");

		/*
		 * 获取Momark应用DevKey
		 */
		devId = getIdOrKey(offer.key, "devId");

		try {
			if (!MomarkOfferAdapter.isLoaded) {
				// The flag is set before init runs, so a failed init is not retried by later
				// adapters until clear resets it.
				MomarkOfferAdapter.isLoaded = true;
				/*
				 * Momark SDK初始化
				 */
				MomarkInitManager.init(this.appKey, this.devId);
			}
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "Momark积分墙，初始化失败："+e.getMessage());
		}
	}

	/*
	 * Momark积分墙初始化与AppKey与DevKey相关。因此放到构造函数里面初始化
	 */
	@Override
	@Deprecated
	public void handle(Context context) {

	}

	/*
	 * 获取积分接口，该接口为同步接口，返回积分总数
	 */
	@Override
	public long getPoints(Context context, int arg) {
		int pointsMomark = 0;
		L.i(MogoOffersUtil.ADSMOGO,"Momark积分墙 获取积分");
		try {
			pointsMomark = MomarkPointsManager.queryPoints(context);

			// pointChange runs only when the query succeeds; on an exception the method reports
			// nothing and returns 0.
			MogoOffer.pointChange(context, this, this.offer.type, pointsMomark);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "Momark积分墙，获取积分失败："+e.getMessage());
		}
		return pointsMomark;
	}

	/*
	 * Momark积分墙没有扣减积分无法实现
	 */
	@Override
	@Deprecated
	public void spendPoints(Context context, int points) {
		
	}

	/*
	 * Momark积分墙没有增加积分无法实现
	 */
	@Override
	@Deprecated
	public void addPoints(Context context, int points) {
		
	}

	/*
	 * 展示积分墙
	 */
	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "Momark积分墙 展示积分墙");
		try {
			MomarkAppWallActivity.showAppWall(context);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "Momark积分墙，展示化失败："+e.getMessage());
		}

	}

	/**
	 * 获取Momark应用AppKey或者DevKey
	 */
	public String getIdOrKey(String offerKey, String idName) {
		String id = "";
		try {
			JSONObject jsonObj = new JSONObject(offerKey);
			// A key that is not JSON or lacks the field yields "". For example, offer.key
			// {"appKey":"k"} gives devId "", and that value is still passed to init.
			id = jsonObj.getString(idName);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "请检查您 momark 积分墙ID填写是否正确; " + e.getMessage());
		}
		return id;
	}

	/*
	 * 释放momark资源
	 */
	@Override
	public void clear() {
		// Resetting the flag lets the next constructed adapter run init again.
		MomarkOfferAdapter.isLoaded = false;
	}
}
