/*
 * Wraps the Tapjoy SDK. The constructor reads appID, secretKey and currencyID from offer.key as
 * JSON and connects at once, which leaves handle empty. Points arrive asynchronously: getPoints
 * asks the SDK and returns 0, while the inner notifier forwards the total to
 * MogoOffer.pointChange. showOffer picks the currency-specific wall when a currencyID is present,
 * and clear sends the SDK shutdown event.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

import net.cavas.show.util.L;

import org.json.JSONObject;

/**
 * 
 * 
 * TapjoyOfferAdapter<BR>
 * 项目名称：adsmogo_offers<BR>
 * 类名称：TapjoyOfferAdapter<BR>
 * 类描述：Tapjoy积分墙适配器，由于Tapjoy积分墙需要初始化，因此在构造函数里加了一个Tapjoy
 * SDK的初始化<BR>
 * 
 */
public class TapjoyOfferAdapter extends MogoOfferAdapter {
	/*
	 * 应用的AppId
	 */
	private String appID;
	/*
	 * 应用的secretKey
	 */
	private String secretKey;
	/*
	 * 币种ID
	 */
	private String currencyID;

	public TapjoyOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		L.i(MogoOffersUtil.ADSMOGO, "Tapjoy积分墙 loaded ");
		this.appID = getIdOrKey(offer.key, "appID");
		this.secretKey = getIdOrKey(offer.key, "secretKey");
		this.currencyID = getIdOrKey(offer.key, "currencyID");

		// The connect call runs on every construction, including the fresh adapter built by the
		// static clear; failures are logged, not thrown.
		try {
			TapjoyConnect.requestTapjoyConnect(context, this.appID,
					this.secretKey);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "Tapjoy积分墙 初始化失败： "+e.getMessage());
		}
	}

	/*
	 * Tapjoy积分墙初始化与AppID与secretKey相关。因此放到构造函数里面初始化
	 */
	@Override
	@Deprecated
	public void handle(Context context) {

		
	}

	/*
	 * 获取积分接口，该接口为异步接口，积分通过回调反馈，这里直接返回0
	 */
	@Override
	public long getPoints(Context context, int arg) {
		L.i(MogoOffersUtil.ADSMOGO, "Tapjoy积分墙 获取积分");
		try {
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(
					new AdsMogoTapjoyNotifier());
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO,"Tapjoy积分墙 获取积分失败："+ e.getMessage());
		}
		// 0 stands in for the total, which reaches callers only through the notifier callback.
		return 0;
	}

	/*
	 * 消减积分接口无法实现
	 */
	@Override
	@Deprecated
	public void spendPoints(Context context, int points) {
		
	}

	/*
	 * 增加积分接口无法实现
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
		L.i(MogoOffersUtil.ADSMOGO, "Tapjoy积分墙 展示积分墙");
		try {
			// currencyID is "" when the field is absent or offer.key fails to parse. For example,
			// {"appID":"a","secretKey":"s"} falls through to the plain showOffers call.
			if ("".equals(this.currencyID)) {
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			} else {
				TapjoyConnect.getTapjoyConnectInstance()
						.showOffersWithCurrencyID(this.currencyID, true);
			}
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO,"Tapjoy积分墙 展示积分墙失败："+ e.getMessage());
		}

	}

	/**
	 * 获取Tapjoy应用AppID或者secretKey
	 */
	public String getIdOrKey(String offerKey, String idName) {
		String id = "";
		try {
			JSONObject jsonObj = new JSONObject(offerKey);
			id = jsonObj.getString(idName);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "请检查您Tapjoy积分墙ID填写是否正确; " + e.getMessage());
		}
		return id;
	}
	
	/*
	 * Tapjoy积分墙监听类
	 */
	private class AdsMogoTapjoyNotifier implements TapjoyNotifier {
		/*
		 * 获取积分并回调该接口
		 */
		@Override
		public void getUpdatePoints(String currencyName,
				int pointTotal) {
			
			/*
			 * 反馈积分
			 */
			MogoOffer.pointChange(context, TapjoyOfferAdapter.this,
					TapjoyOfferAdapter.this.offer.type, pointTotal);
		}

		/*
		 * 获取积分失败回调
		 */
		@Override
		public void getUpdatePointsFailed(String error) {
			
			// A failure is only logged; no pointChange is sent, so no total is reported.
			L.e(MogoOffersUtil.ADSMOGO, "Tapjoy积分墙获取积分失败： "+ error);
		}

	}
	
	@Override
	public void clear() {
		L.i(MogoOffersUtil.ADSMOGO, "释放 Tapjoy积分墙 资源");
		// This relies on the SDK instance set up by the constructor's connect call. Any exception
		// propagates to the caller, and the static clear swallows Exceptions.
		TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
		
	}

}
