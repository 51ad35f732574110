/*
 * Decodes URL-safe Base64 without line breaks into bytes.
 */
package com.norvania.dianjinweb.core;

import android.util.Base64;

/**
 * 积分墙协议参数的 URL 安全 Base64 编码
 */
public class Codec {
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
