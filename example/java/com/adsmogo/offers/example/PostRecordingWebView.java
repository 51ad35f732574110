/*
 * Shadow installed by OfferWallExample's @Config, which waits on postData to see what the wall
 * screen sent.
 */
package com.adsmogo.offers.example;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView records no postUrl: this one keeps the posted data and makes the posted
 * page the current one, as a browser does.
 */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
	public String postData;

	@Implementation
	protected void postUrl(String url, byte[] data) {
		// Decoded with the platform default charset.
		postData = new String(data);
		loadUrl(url);
	}
}
