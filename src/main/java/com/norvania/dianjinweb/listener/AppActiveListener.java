package com.norvania.dianjinweb.listener;

/**
 * 应用激活监听器
 */
public interface AppActiveListener {
	/**
	 * @param reward
	 *            激活奖励的点金币，已加入余额
	 */
	void onSuccess(long reward);

	/**
	 * @param errorCode
	 *            DianJinPlatform.DIANJIN_DUPLICATE_ACTIVATION, DIANJIN_ACTIVATION_FAILURE,
	 *            DIANJIN_ADVERTSING_EXPIRED 或 DIANJIN_NET_ERROR
	 */
	void onError(int errorCode, String errorMessage);
}
