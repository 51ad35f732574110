package com.adsmogo.offers.obj;

/**
 * 积分墙配置：平台类型与其ID/密钥
 */
public class Offer {
	/**
	 * 平台类型
	 */
	public int type;
	/**
	 * 平台ID，部分平台为JSON字符串
	 */
	public String key;
	/**
	 * 平台第二个ID
	 */
	public String key2;
}
