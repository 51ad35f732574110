package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.cavas.show.util.L;
import net.miidiwall.SDK.AdWall;
import net.miidiwall.SDK.IAdWallAwardPointsNotifier;
import net.miidiwall.SDK.IAdWallGetPointsNotifier;
import net.miidiwall.SDK.IAdWallShowAppsNotifier;
import net.miidiwall.SDK.IAdWallSpendPointsNotifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the midi wall that registers itself as the SDK's notifier for every callback; only a
 * received balance is passed on, and the other callbacks are ignored.
 */
public class MiDiOfferAdapter extends MogoOfferAdapter implements
		IAdWallShowAppsNotifier, IAdWallGetPointsNotifier,
		IAdWallAwardPointsNotifier, IAdWallSpendPointsNotifier {
    
	public MiDiOfferAdapter(Context context, Offer offer) throws JSONException {
		super(context, offer);
        L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 loaded");
        
        // offer.key must be a JSON object with string fields ProductId and PasswordId; any failure
        // here is only logged, so the adapter is still built without initialising the wall.
        try {
        	JSONObject obj = new JSONObject(offer.key);
        	String ProductId = obj.getString("ProductId");
    	    String PasswordId = obj.getString("PasswordId");
    	    //初始化midi积分墙
    	    AdWall.init(context, ProductId, PasswordId);
        } catch(Throwable e) {
    		L.e(MogoOffersUtil.ADSMOGO, "midi积分墙 初始化失败：" + e.getMessage());
    	}

	}
	
	@Override
	@Deprecated
	public void handle(Context context) {
	}

	@Override
	public long getPoints(Context context, int customid) {
		L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 获取积分");
        try {
        	AdWall.getPoints(this);
        } catch(Exception e) {
        	L.e(MogoOffersUtil.ADSMOGO, "midi积分墙 获取积分失败：" + e.getMessage());
        }
        
		// The balance arrives later through onReceivePoints, so this always returns 0.
		return 0;
	}

	@Override
	@Deprecated
	public void spendPoints(Context context, int customid) {
	}

	@Override
	@Deprecated
	public void addPoints(Context context, int customid) {
	}

	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 展示积分墙");
        try {
        	AdWall.showAppOffers(this);
        } catch(Exception e) {
        	L.e(MogoOffersUtil.ADSMOGO, "midi积分墙 展示积分墙失败" + e.getMessage());
        }
	}

	@Override
	public void onReceivePoints(String pointsName, Integer points) {
		// Reports the balance to MogoOffer under this offer's type.
		MogoOffer.pointChange(context, this, offer.type, points);
	}

	@Override
	public void onFailReceivePoints() {
	}

	@Override
	public void onAwardPoints(String pointsName, Integer points) {
	}

	@Override
	public void onFailAwardPoints() {
	}

	@Override
	public void onSpendPoints(String pointsName, Integer points) {
	}

	@Override
	@Deprecated
	public void onFailSpendPoints() {
	}

	@Override
	public void onDismissApps() {
	}

	@Override
	public void onShowApps() {
	}

	@Override
	public void clear() {
		L.i(MogoOffersUtil.ADSMOGO, "释放 midi积分墙");
	}

}
