/*
 * Static entry point that drives the SDK's singletons. initialize sets up channel data,
 * environment, the stored balance, the image cache, activation tracking, the floating view, the
 * task scheduler and registration, then starts DianJinService; destory stops tracking, releases
 * resources, cancels the app notification, disables the floating view, clears the stored URL and
 * stops the scheduler and the service. The balance lives in BalanceStore: getBalance reads it,
 * while consume and addReward compute a new value from a fresh read and write it back. The
 * remaining methods forward to FloatView, AppActiveManager and ChannelManager.
 */
package com.norvania.dianjinweb;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norvania.dianjinweb.core.AppActiveManager;
import com.norvania.dianjinweb.core.BalanceStore;
import com.norvania.dianjinweb.core.ChannelManager;
import com.norvania.dianjinweb.core.EnvironmentInit;
import com.norvania.dianjinweb.core.ImageCacheManager;
import com.norvania.dianjinweb.core.PrefsStore;
import com.norvania.dianjinweb.core.ResourceReleaser;
import com.norvania.dianjinweb.core.SdkRegistrar;
import com.norvania.dianjinweb.core.TaskScheduler;
import com.norvania.dianjinweb.listener.AppActiveListener;
import com.norvania.dianjinweb.listener.ChannelListener;
import com.norvania.dianjinweb.listener.ConsumeListener;
import com.norvania.dianjinweb.service.DianJinService;
import com.norvania.dianjinweb.view.FloatView;
import com.norvania.dianjinweb.web.DianjinWebAcitivity;

/**
 * Main Controller for DianJinSDK
 */
public class DianJinPlatform {
	/**
	 * 网络错误
	 */
	public static final int DIANJIN_NET_ERROR = 0;

	/**
	 * 违规消费
	 */
	public final static int DIANJIN_ERROR_ILLEGAL_CONSUNE = 1;

	/**
	 * 余额不足
	 */
	public final static int DIANJIN_ERROR_BALANCE_NO_ENOUGH = 2;

	/**
	 * 重复激活
	 */

	public static final int DIANJIN_DUPLICATE_ACTIVATION = 1;

	/**
	 * 激活失败
	 */
	public static final int DIANJIN_ACTIVATION_FAILURE = 2;

	/**
	 * 广告已经下架
	 */
	public static final int DIANJIN_ADVERTSING_EXPIRED = 3;

	/**
	 * Initialize DianJinSDK use default channel Id
	 * 
	 * @param context
	 * @param appId
	 * @param appKey
	 */
	public static void initialize(Context context, int appId, String appKey) {
		// Delegates with 1001 as the default channel id.
		initialize(context, appId, appKey, 1001);
	}

	/**
	 * Initialize DianJinSDK
	 * 
	 * @param context
	 * @param appId
	 * @param appKey
	 * @param channelId
	 */
	public static void initialize(Context context, int appId, String appKey, int channelId) {
		// 初始化渠道管理器
		ChannelManager.getInstance().init(context.getApplicationContext(), appId, appKey, channelId);
		EnvironmentInit.prepare(context);
		// 初始化金币数量
		BalanceStore.getInstance().load(context);
		// 初始化图片缓存到内存卡用
		ImageCacheManager.getInstance().setCacheDir(context.getApplicationContext(),
				"/.dianjin/image/");
		// 开始激活监听
		AppActiveManager appActiveManager = AppActiveManager.getInstance();
		// destory later undoes this pair with stopTracking and reset.
		appActiveManager.initialize();
		appActiveManager.startTracking(context);
		// 显示悬浮窗
		FloatView mFloatView = FloatView.getInstance(context.getApplicationContext());
		// The floating view is enabled here; the adapter's constructor hides it again straight
		// after initialize.
		mFloatView.init();
		mFloatView.setEnable(true);
		ChannelManager.getHelper().start(context);
		TaskScheduler.getInstance().start(context.getApplicationContext());
		// 注册SDK
		SdkRegistrar.register(context, appKey, "dianjin_web_sdk");
		// destory stops this same service by class, using the application context as well.
		context.getApplicationContext().startService(
				new Intent(context.getApplicationContext(), DianJinService.class));
	}

	/**
	 * Destroy the DianJinSdk
	 * 
	 * @param context
	 */
	public static void destory(Context context) {
		AppActiveManager.getInstance().stopTracking();
		AppActiveManager.getInstance().reset(context.getApplicationContext());
		// 释放资源
		ResourceReleaser.getInstance().releaseAll();
		NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// The notification id is the hash code of the package name, so it is the same value on
		// every run of the app.
		nm.cancel(context.getApplicationContext().getPackageName().hashCode());
		FloatView mFloatView = FloatView.getInstance(context.getApplicationContext());
		mFloatView.setEnable(false);
		mFloatView.release();
		// The dianjin_url preference is overwritten with an empty string rather than removed.
		PrefsStore.putString(context, "dianjin_url", "");
		TaskScheduler.getInstance().stop();
		context.getApplicationContext().stopService(
				new Intent(context.getApplicationContext(), DianJinService.class));
	}

	/**
	 * 显示悬浮窗
	 */
	public static void showFloatView(Context context) {
		FloatView mFloatView = FloatView.getInstance(context.getApplicationContext());
		// The view is shown before being enabled, the reverse of hideFloatView, which disables
		// before hiding.
		mFloatView.show();
		mFloatView.setEnable(true);
	}

	/**
	 * 隐藏悬浮窗
	 */
	public static void hideFloatView(Context context) {
		FloatView mFloatView = FloatView.getInstance(context.getApplicationContext());
		mFloatView.setEnable(false);
		mFloatView.hide();
	}

	/**
	 * 设置悬浮窗位置
	 * 
	 * @param x
	 * @param y
	 */
	public static void setFloatViewPosition(Context context, int x, int y) {
		FloatView mFloatView = FloatView.getInstance(context.getApplicationContext());
		mFloatView.setPosition(x, y);
	}

	/**
	 * 用户付款
	 * 
	 * @param context
	 * @param consumeNum
	 *            消费的点金币个数
	 * @param consumeListener
	 *            消费监听器
	 */
	public static void consume(Context context, long consumeNum, ConsumeListener consumeListener) {
		// Both checks and the saved value use this single read of the balance.
		long curReward = getBalance(context);

		// Negative amounts are rejected first with code 1, so they never reach the balance
		// comparison.
		if (consumeNum < 0) {
			consumeListener.onError(DIANJIN_ERROR_ILLEGAL_CONSUNE, "消费金额不能为负数");
			return;
		}

		// Example: with a balance of 50, a consumeNum of 60 fails with code 2 and nothing is
		// saved, while 20 saves 30 and then calls onSuccess; spending exactly 50 is allowed and
		// leaves 0.
		if (consumeNum > curReward) {
			consumeListener.onError(DIANJIN_ERROR_BALANCE_NO_ENOUGH, "余额不足");
			return;
		}
		BalanceStore.getInstance().saveBalance(context, curReward - consumeNum);
		// 回调
		consumeListener.onSuccess();
	}

	/**
	 * 用户获取点金币数量
	 * 
	 * @param context
	 * @return
	 */
	public static long getBalance(Context context) {
		return BalanceStore.getInstance().readBalance(context);
	}

	/**
	 * 发放奖励
	 * 
	 * 
	 * @param context
	 * @param addNum
	 *            增加的点金币的数量
	 */
	public static void addReward(Context context, long addNum) {
		// This is a read-then-write with no range check, so a negative addNum lowers the stored
		// balance: for example, 30 plus -10 saves 20.
		long curReward = getBalance(context);
		BalanceStore.getInstance().saveBalance(context, curReward + addNum);
	}

	/**
	 * 显示积分墙页面
	 * 
	 * @param context
	 */
	public static void showOfferWall(Context context) {
		// Unlike most methods here, this starts the activity with the caller's context as given,
		// not the application context.
		Intent intent = new Intent(context, DianjinWebAcitivity.class);
		context.startActivity(intent);
	}

	/**
	 * 设置激活监听回调
	 * 
	 * @param listener
	 */
	public static void setAppActivedListener(AppActiveListener listener) {
		AppActiveManager.getInstance().setListener(listener);
	}

	/**
	 * 向渠道方请求广告可用状态
	 * 
	 * @param context
	 * @param listener
	 */
	public static void requestChannelEnable(Context context, ChannelListener listener) {
		// Forwards to the ChannelManager that initialize set up with the app id, key and channel.
		ChannelManager.getInstance().requestEnable(context, listener);
	}
}
