/*
 * Wraps the Wanpu AppConnect SDK through one static AppConnect that the first adapter creates from
 * offer.key and that is reused until clear closes it. The adapter is itself the points callback.
 * getPoints asks the SDK and immediately returns the static wanpuPoints cached by the last
 * getUpdatePoints, which also forwards the total to MogoOffer.pointChange. spendPoints and
 * addPoints report through the same callback, and handle is empty because setup happens in the
 * constructor.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.cavas.show.util.L;

/**
 * 
 * WanpuOfferAdapter<BR>
 * 项目名称：adsmogo_offers<BR>
 * 类名称：WanpuOfferAdapter<BR>
 * 类描述：万普积分墙适配器，AppConnect在适配器构造器里初始化，
 * 这里的AppConnect是单例模式<BR>
 * 
 */
public class WanpuOfferAdapter extends MogoOfferAdapter implements
		UpdatePointsNotifier {
	/*
	 * AppConnect的单例
	 */
	private static AppConnect appConnect;
	/*
	 * 当前积分
	 */
	public static int wanpuPoints;
	/*
	 * 当前Offer的全局变量，以便在Wanpu的积分回调里可以取到type
	 */
	private Offer offer;

	/*
	 * 在适配器构造器里面初始化
	 */
	public WanpuOfferAdapter(Context context, Offer offer) {
		super(context, offer);

		L.i(MogoOffersUtil.ADSMOGO, "万谱积分墙 loaded");
		// This private field hides the base class's public offer; both are set to the same object
		// here, and the callback reads this one for its type.
		this.offer = offer;

		/*
		 * 初始化AppConnet，遵循单例模式
		 */
		if (WanpuOfferAdapter.appConnect == null) {
			try {
				WanpuOfferAdapter.appConnect = AppConnect.getInstance(
						offer.key, "WAPS", context);
			} catch (Exception e) {
				L.e(MogoOffersUtil.ADSMOGO, "万谱积分墙 初始化失败："+e.getMessage());
			}
		}

	}

	/*
	 * 在适配器构造器里面初始化
	 */
	@Override
	@Deprecated
	public void handle(Context context) {

	}

	/*
	 * 获取积分接口，积分通过回调异步更新，这里返回上次回调得到的积分
	 */
	@Override
	public long getPoints(Context context, int arg) {
		L.i(MogoOffersUtil.ADSMOGO, "万谱积分墙 获取积分");
		try {
			WanpuOfferAdapter.appConnect.getPoints(this);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "万谱积分墙 获取积分失败："+e.getMessage());
		}

		// The value returned is the previous callback's total, not the one just requested; before
		// any callback it is 0.
		return WanpuOfferAdapter.wanpuPoints;
	}

	/*
	 * 扣减积分，由于是异步回调，外面的AppConnect要遵循单例模式
	 */
	@Override
	@Deprecated
	public void spendPoints(Context context, int points) {
		
		// The check uses the cached total: with wanpuPoints at 50, a request for 60 is skipped
		// without notice while 50 goes ahead. The spend goes through an instance fetched by key
		// rather than the cached field.
		if (points <= WanpuOfferAdapter.wanpuPoints) {
			AppConnect.getInstance(this.offer.key, "WAPS", context)
					.spendPoints(points, this);
		}
	}

	/*
	 * 增加积分
	 */
	@Override
	@Deprecated
	public void addPoints(Context context, int points) {
		
		AppConnect.getInstance(context).awardPoints(points, this);
	}

	/*
	 * 展示积分墙
	 */
	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "万谱积分墙 展示积分墙");
		try {
			WanpuOfferAdapter.appConnect.showOffers(context);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "万谱积分墙 展示积分墙失败："+e.getMessage());
		}

	}

	/*
	 * 积分累计回调
	 */
	public void getUpdatePoints(String currencyName, int pointTotal) {
		
		// The total is stored statically so getPoints and spendPoints on any instance see the
		// latest value.
		WanpuOfferAdapter.wanpuPoints = pointTotal;

		/*
		 * 向外面展示反馈当前累计积分
		 */
		MogoOffer.pointChange(context, this, this.offer.type, pointTotal);
	}

	/*
	 * 更新积分失败回调
	 */
	public void getUpdatePointsFailed(String error) {
		/*
		 * 只以Warn级别输出到控制台，不抛出异常
		 */
		L.w(MogoOffersUtil.ADSMOGO, "万普更新积分失败");
	}

	@Override
	public void clear() {
		// Requires a successful initialisation and no earlier clear(), since appConnect is
		// dereferenced without a null check. Closing and nulling the singleton lets the next constructed adapter create a fresh
		// AppConnect.
		WanpuOfferAdapter.appConnect.close();
		WanpuOfferAdapter.appConnect = null;
		L.i(MogoOffersUtil.ADSMOGO, "释放万普积分墙");
	}
}
