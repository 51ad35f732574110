/*
 * Receives whether the channel's ads are enabled, or a network error code.
 */
package com.norvania.dianjinweb.listener;

/**
 * 渠道广告可用状态监听器
 */
public interface ChannelListener {
	void onSuccess(boolean enable);

	/**
	 * @param errorCode
	 *            DianJinPlatform.DIANJIN_NET_ERROR
	 */
	void onError(int errorCode, String errorMessage);
}
