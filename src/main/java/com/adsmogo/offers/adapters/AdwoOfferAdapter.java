/*
 * Wraps the ZkmmAppOffer SDK as a points-wall adapter. The constructor gets an SDK instance keyed
 * by the offer's key and registers a listener that sets a static flag once an ad is received.
 * getPoints reads the SDK's total currency and forwards it to MogoOffer.pointChange only after
 * that flag is set. showOffer opens the wall with the inherited context, and clear releases the
 * instance.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.zkmm.appoffer.OfferListener;
import com.zkmm.appoffer.ZkmmAppOffer;

import net.cavas.show.util.L;

/**
 * 类名称：AdwoOfferAdapter
 * 类描述：安沃积分墙适配器
 */
public class AdwoOfferAdapter extends MogoOfferAdapter {

	/**
	 * 安沃广告
	 */
	private ZkmmAppOffer appOffer;
	/**
	 * Static, so it is shared by every adapter instance; nothing here resets it once it is true.
	 */
	private static boolean isOpenOffer = false; 

	public AdwoOfferAdapter(Context context,Offer offer) {
		super(context,offer);
		L.i(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙 loaded");
		try {
			// If this throws, appOffer stays null and no listener is registered.
			appOffer = ZkmmAppOffer.getInstance(context, offer.key);// 通过上下文和appId取得ZkmmAppOffer的实例
			appOffer.setOfferListener(new OfferListener() { // 设置广告监听事件
				@Override
				public void onReceiveAd() {
					isOpenOffer = true;
				}
				
				@Override
				public void onFailedToReceiveAd() {
					L.e(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙，打开失败,两次打开需要间隔60s");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			L.e(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙，初始化错误："
					+ e.getMessage());
		}
	}
	
	@Deprecated
	@Override
	public void handle(Context context) {
	
	}
	
	/**
	 * 获取积分，积分墙打开后才上报积分变化
	 */
	@Override
	public long getPoints(Context context,int type) {
		L.i(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙 获取积分");
		// Stays 0 when the SDK call throws, so a failed read returns 0.
		int points = 0;
		try {
			points = appOffer.getTotalOfferVirtualCurrency(context);
			// Before onReceiveAd fires, the total is still returned but not reported.
			if(isOpenOffer){
				System.out.println("安沃获取的分数:" + points);
				MogoOffer.pointChange(context, this, offer.type,points);
			}
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙，获取积分失败：" + e.getMessage());
		}
		return points;
	}
	
	/**
	 * 消耗积分
	 */
	@Deprecated
	@Override
	public void spendPoints(Context context,int points) {
	}
	
	/**
	 * 增加积分
	 */
	@Deprecated
	@Override
	public void addPoints(Context context,int points) {
	}
	
	/**
	 * 显示广告
	 */
	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙 展示积分墙");
		try {
			appOffer.showOffer(this.context);// 显示积分墙
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "Adwo（安沃）积分墙，展示失败："
					+ e.getMessage());
		}
	}
	
	/**
	 * 清除
	 */
	@Override
	public void clear() {
		L.i(MogoOffersUtil.ADSMOGO, "释放安沃积分墙");
		if (appOffer != null) {
			appOffer.dismissProgressDialog();// 用于释放等待框图的资源
			appOffer.destroy();// 释放安沃积分墙物理资源
			// Nulling the field makes a repeated clear do nothing.
			appOffer = null;
		}
	}

}
