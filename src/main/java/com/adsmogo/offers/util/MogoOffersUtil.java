/*
 * Log tag shared by the offer code.
 */
package com.adsmogo.offers.util;

public class MogoOffersUtil {
	/**
	 * 日志标签
	 */
	public static final String ADSMOGO = "AdsMOGO SDK";
}
