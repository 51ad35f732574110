/*
 * Receives either the String body or a RequestError from Api.get.
 */
package com.norvania.dianjinweb.core;

/**
 * 服务器请求回调，在主线程执行
 */
public interface RequestCallback<T> {
	void onSuccess(T t);

	void onError(RequestError error);
}
