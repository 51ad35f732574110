package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import net.cavas.show.util.L;

import org.json.JSONObject;

/**
 * Adapter for the DianJin wall; offer.key must be JSON with a numeric "AppId" and an "AppKey".
 */
public class DianJinOfferAdapter extends MogoOfferAdapter {

	private Offer offer;
	/**
	 * Shared by all instances, so the SDK is initialized once until clear() resets it.
	 */
	private static boolean isInit = false;
	public static int dianjinPoints = 0;

	public DianJinOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "金积分墙 loaded");
		this.offer = offer;
		try {
			if (!isInit) {
				int appId = -1;
				// A missing or non-numeric AppId throws here, leaving isInit false so the next
				// instance tries again.
				appId = Integer.parseInt(getIdOrKey(offer.key, "AppId"));
				String appKey = getIdOrKey(offer.key, "AppKey");
				DianJinPlatform.initialize(context, appId, appKey);
				isInit = true;
			}
			DianJinPlatform.hideDianJinFloatView(context);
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
	public long getPoints(final Context context, int currType) {
		L.i(MogoOffersUtil.ADSMOGO, "点金 获得 当前积分");
		DianJinPlatform.getBalance(context,
				new WebServiceListener<Float>() {

					@Override
					public void onResponse(int errorCode, Float t) {
						switch (errorCode) {

						case 0: {
							// Fractional balances are truncated, e.g. 12.9 becomes 12.
							dianjinPoints = (Float.valueOf(t)).intValue();
							MogoOffer.pointChange(context, DianJinOfferAdapter.this,
									offer.type, dianjinPoints);
						}
							break;

						case -1: {
							L.e(MogoOffersUtil.ADSMOGO, "点金 获得 当前积分失败");

						}
							break;

						// Codes other than 0 and -1 are only printed to standard output.
						default:
							System.out.println("获取点金错误：" + errorCode);
							break;
						}
					}
				});

		// Always 0; callers get the real balance later through MogoOffer.pointChange in the
		// callback.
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

	/**
	 * 显示积分墙
	 */
	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "点金 展示积分墙");
		try {
			System.out.println("展示点金积分墙");
			DianJinPlatform
					.setFloatViewOfferWallStyle(DianJinPlatform.OfferWallStyle.ORANGE);
			DianJinPlatform.showOfferWall(context, DianJinPlatform.Oriention.SENSOR,
					DianJinPlatform.OfferWallStyle.ORANGE);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "点金 展示积分墙失败：" + e.getMessage());
		}
	}

	public String getIdOrKey(String key, String name) {
		String id = "";
		try {
			JSONObject json = new JSONObject(key);
			id = json.getString(name);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "请检查您点金积分墙ID填写是否正确; " + e);
		}
		return id;
	}

	@Override
	public void clear() {
		DianJinPlatform.destroy();
		isInit = false;
		L.i(MogoOffersUtil.ADSMOGO, "释放点金积分墙");
	}
}
