/*
 * Immutable pair of error code and message passed to onError.
 */
package com.norvania.dianjinweb.core;

/**
 * 请求失败：HTTP状态码，网络错误时为 DianJinPlatform.DIANJIN_NET_ERROR
 */
public class RequestError {
	public final int code;
	public final String message;

	public RequestError(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
