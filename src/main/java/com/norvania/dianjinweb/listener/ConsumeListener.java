/*
 * Receives a consume call's outcome: success, or an illegal-amount or insufficient-balance error
 * code.
 */
package com.norvania.dianjinweb.listener;

/**
 * 消费结果监听器
 */
public interface ConsumeListener {
	void onSuccess();

	/**
	 * @param errorCode
	 *            DianJinPlatform.DIANJIN_ERROR_ILLEGAL_CONSUNE 或 DIANJIN_ERROR_BALANCE_NO_ENOUGH
	 */
	void onError(int errorCode, String errorMessage);
}
