package com.norvania.dianjinweb.web;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.norvania.dianjinweb.core.Action;
import com.norvania.dianjinweb.core.ActionHandler;
import com.norvania.dianjinweb.core.ActionRequest;
import com.norvania.dianjinweb.core.AppDownloadInfo;
import com.norvania.dianjinweb.core.AppStatusHelper;
import com.norvania.dianjinweb.core.BackgroundTask;
import com.norvania.dianjinweb.core.Codec;
import com.norvania.dianjinweb.core.ConfigEntry;
import com.norvania.dianjinweb.core.Crypto;
import com.norvania.dianjinweb.core.DownloadState;
import com.norvania.dianjinweb.core.DownloadStateManager;
import com.norvania.dianjinweb.core.RequestCallback;
import com.norvania.dianjinweb.core.RequestError;
import com.norvania.dianjinweb.core.SdkManager;
import com.norvania.dianjinweb.core.UrlParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DianjinWebAcitivity extends BaseActivity {
	private RelativeLayout container;
	private WebView mainWebView;
	private WebView hiddenWebView;
	/**
	 * Start address: posted on first load, compared against by the back key and reloaded by
	 * reloadHome.
	 */
	private String url;
	private StatusChecker statusChecker;
	/**
	 * Last URL the main view began loading; used when the current page is a middle URL and for
	 * REFRESH_DETAIL.
	 */
	private String detailUrl;
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = new RelativeLayout(this);
		container.setBackgroundColor(Color.TRANSPARENT);
		container.setGravity(Gravity.CENTER);
		container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(container);
		initWebViews();
		statusChecker = new StatusChecker(mainWebView);
		url = getIntent().getStringExtra("url");
		// Fallback order is intent extra, then configured home URL, then a config fetch when both
		// are empty.
		if (TextUtils.isEmpty(url)) {
			url = SdkManager.getConfig().getHomeUrl();
		}

		if (TextUtils.isEmpty(url)) {
			fetchConfig();
		} else {
			loadInitialUrl();
		}

		// Registered after loading begins and removed in onDestroy, because the
		// DownloadStateManager singleton outlives this activity.
		registerStateListener();
	}

	private void initWebViews() {
		mainWebView = new WebView(this);
		configureWebView(mainWebView);
		hiddenWebView = new WebView(this);
		configureWebView(hiddenWebView);
		// Never added to the container; only its client, which reacts to middle URLs, matters.
		hiddenWebView.setWebViewClient(createParamsClient());
		mainWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// Each page-opened window gets a fresh WebView that is not attached to the layout.
				// The transport hands it back to the engine, so middle URLs opened by the page
				// land in createParamsClient.
				WebView newView = new WebView(DianjinWebAcitivity.this);
				configureWebView(newView);
				newView.setWebViewClient(createParamsClient());
				((WebView.WebViewTransport) resultMsg.obj).setWebView(newView);
				resultMsg.sendToTarget();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress below 100 keeps the loading view up, so it stays shown until a load
				// completes.
				if (newProgress != 100) {
					showLoading();
				} else {
					hideLoading();
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		mainWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is kept inside the main view; returning true stops default handling
				// after the explicit load.
				mainWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showError();
				mainWebView.setVisibility(View.INVISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				detailUrl = url;
				// The home page stays hidden while it loads; onPageFinished or a SHOW_LIST result
				// makes it visible.
				if (TextUtils.equals(url, SdkManager.getConfig().getHomeUrl())) {
					view.setVisibility(View.INVISIBLE);
				}
				// The same StatusChecker instance is handed every started URL.
				statusChecker.execute(null, url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Middle URLs never reveal the view; any other finished page does.
				if (mainWebView.getVisibility() != View.VISIBLE && !isMiddleUrl(url)) {
					mainWebView.setVisibility(View.VISIBLE);
				}
				super.onPageFinished(view, url);
			}

		});
		mainWebView.requestFocus();
		mainWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mainWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainWebView.setVerticalScrollBarEnabled(false);
		mainWebView.setHorizontalScrollBarEnabled(false);
		container.addView(mainWebView);
	}

	private void configureWebView(WebView webView) {
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		// CookieManager is process-wide, so this affects every WebView, not just the one passed
		// in.
		CookieManager.getInstance().setAcceptCookie(true);
	}

	// Intercepts the pseudo "middle" URLs that pages open to pass action parameters to the app
	private WebViewClient createParamsClient() {
		return new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// "middle" carries an encoded, encrypted payload; "middle2" carries it as is.
				if (url.startsWith("http://middle/?params=")) {
					prepareView(view);
					handleEncodedParams(view, url);
				} else if (url.startsWith("http://middle2/?params=")) {
					prepareView(view);
					handlePlainParams(view, url);
				}
				super.onPageStarted(view, url, favicon);
			}
		};
	}

	private void prepareView(WebView view) {
	}

	private void handleEncodedParams(WebView view, String url) {
		// The payload is Codec-decoded, then decrypted with the configured key's UTF-8 bytes. Any
		// failure is logged and the request is dropped, so no action runs.
		String result = UrlParser.extractParams(url, "http://middle/?params=");
		try {
			byte[] paramBytes = Crypto.decrypt(Codec.decode(result), SdkManager
					.getConfig().getDecryptKey(this).getBytes("utf-8"));
			// Decoded with the platform default charset.
			result = new String(paramBytes);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		dispatchAction(result);
	}

	private void handlePlainParams(WebView view, String url) {
		String result = UrlParser.extractParams(url, "http://middle2/?params=");
		dispatchAction(result);
	}

	@Override
	public void onReload() {
		super.onReload();
		refreshPage();
	}

	private void refreshPage() {
		mainWebView.setVisibility(View.VISIBLE);
		String curUrl = mainWebView.getUrl();
		showLoading();
		if (!TextUtils.isEmpty(curUrl)) {
			// Reloading a middle URL would not bring back a page, so the last real page is loaded
			// again instead. An empty URL means nothing ever loaded, so the config is fetched
			// again.
			if (!isMiddleUrl(curUrl)) {
				mainWebView.reload();
			} else {
				mainWebView.loadUrl(detailUrl);
			}
		} else {
			fetchConfig();
		}
	}

	private void fetchConfig() {
		showLoading();
		SdkManager.getApi().fetchConfig(this, new RequestCallback<List<ConfigEntry>>() {
			@Override
			public void onSuccess(List<ConfigEntry> t) {
				// The home URL is reread because the fetch may have just supplied it.
				url = SdkManager.getConfig().getHomeUrl();
				loadInitialUrl();
			}

			@Override
			public void onError(RequestError error) {
				hideLoading();
				showError();
				mainWebView.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void fetchAndPost(final String url) {
		SdkManager.getApi().fetchConfig(this, new RequestCallback<List<ConfigEntry>>() {
			@Override
			public void onSuccess(List<ConfigEntry> t) {
				// Reposts the given page after refreshing config. Unlike fetchConfig, failure here
				// leaves the loading view as it is.
				postDetailUrl(url);
			}

			@Override
			public void onError(RequestError error) {
				showError();
				mainWebView.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void loadInitialUrl() {
		postDetailUrl(url);
	}

	private void postDetailUrl(String url) {
		// Body example: session bytes "ab c" and post param "x" give "s=ab%20c&p=x", since
		// Uri.encode turns spaces into %20.
		mainWebView.postUrl(url, EncodingUtils.getBytes(
				String.format("s=%s&p=%s", Uri.encode(new String(SdkManager.getConfig().getSessionBytes())), Uri.encode(SdkManager
						.getConfig().getPostParam())), "UTF-8"));
	}

	private DownloadStateManager.StateListener stateListener;

	private void registerStateListener() {
		stateListener = new DownloadStateManager.StateListener() {
			@Override
			public void onStateChanged(AppDownloadInfo info) {
				// Only states other than waiting, paused and downloading are reported, so the page
				// hears about finished or failed downloads, not progress.
				if (info.state != DownloadState.WAITTING && info.state != DownloadState.PAUSE
						&& info.state != DownloadState.DOWNLOADING) {
					JSONObject jsonObject = new JSONObject();
					try {
						int status = AppStatusHelper.getStatus(DianjinWebAcitivity.this, info.packageName,
								info.serverAppVersion,
								info.isOpen);
						jsonObject.put("id", info.appId);
						jsonObject.put("status", status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					StringBuilder builder = new StringBuilder();
					builder.append("javascript:");
					// Example call: a callback name "cb", appId 5 and status 2 give
					// javascript:cb('{"id":5,"status":2}').
					builder.append(SdkManager.getConfig().getJsCallbackName(DianjinWebAcitivity.this));
					builder.append("('");
					builder.append(jsonObject.toString());
					builder.append("')");
					mainWebView.loadUrl(builder.toString());
				}
			}
		};
		DownloadStateManager.getInstance().addListener(stateListener);
	}

	private void dispatchAction(String result) {
		ActionRequest params = UrlParser.parseRequest(result);
		// Payloads the parser rejects are ignored silently.
		if (params == null) {
			return;
		}
		Action action = Action.get(params.actionId);
		try {
			// A new handler instance is created reflectively per request through its no-argument
			// constructor; reflection failures are only logged.
			action.handler.newInstance().handle(this, params, new ActionHandler.Callback() {
				@Override
				public void onResult(ActionRequest request, String param) {
					// Handlers may answer after the activity is gone; the flag set in onDestroy
					// stops use of the destroyed WebView.
					if (destroyed) {
						return;
					}
					StringBuilder url = new StringBuilder();
					url.append("javascript:");
					url.append(request.callback);
					// A named callback gets the result as one single-quoted JS string. Backslashes
					// are escaped first so later escapes are not doubled; for example, it's
					// becomes ('it\'s'). With an empty result only the name is appended.
					if (!TextUtils.isEmpty(request.callback)) {
						if (!TextUtils.isEmpty(param)) {
							url.append("('").append(param.replace("\\", "\\\\").replace("'", "\\'")
									.replace("\n", "\\n").replace("\r", "\\r")).append("')");
						}

						// Reveals the home page that onPageStarted hid.
						if (request.actionId == Action.SHOW_LIST.act && TextUtils.equals(mainWebView.getUrl(),
								SdkManager.getConfig().getHomeUrl())) {
							mainWebView.setVisibility(View.VISIBLE);
						}
						// Skips the injection when nothing has loaded or the main view sits on a
						// middle URL.
						if (!TextUtils.isEmpty(mainWebView.getUrl()) && !isMiddleUrl(mainWebView.getUrl())) {
							mainWebView.loadUrl(url.toString());
						}
					} else {
						// Without a callback name, the action id selects native behaviour: REFRESH
						// refetches config and reposts home, BACK closes the activity,
						// REFRESH_DETAIL refreshes config and reposts detailUrl.
						if (request.actionId == Action.REFRESH.act) {
							fetchConfig();
						} else if (request.actionId == Action.BACK.act) {
							finish();
						}
						if (request.actionId == Action.REFRESH_DETAIL.act) {
							fetchAndPost(detailUrl);
						}
					}
				}
			});
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history present and the view not on the start URL, back jumps straight to the start
		// URL rather than the previous page. That load is a plain GET, not the POST used on entry.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mainWebView.canGoBack() &&
				!TextUtils.equals(url, mainWebView.getUrl())) {
			reloadHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The listener is removed and the flag set before the views are torn down, so pending
		// callbacks see the activity as destroyed.
		DownloadStateManager.getInstance().removeListener(stateListener);
		destroyed = true;
		mainWebView.clearHistory();
		mainWebView.clearCache(true);
		container.removeAllViews();
		mainWebView.destroy();
		hiddenWebView.destroy();
		super.onDestroy();
	}

	private void reloadHome() {
		mainWebView.loadUrl(url);
	}

	/**
	 * Plain prefix match on the two pseudo URL forms also handled in createParamsClient.
	 */
	private boolean isMiddleUrl(String url) {
		if (url.startsWith("http://middle/?params=") ||
				url.startsWith("http://middle2/?params=")) {
			return true;
		}
		return false;
	}

	public static WebView getMainWebView(DianjinWebAcitivity activity) {
		return activity.mainWebView;
	}

	public static StatusChecker getStatusChecker(DianjinWebAcitivity activity) {
		return activity.statusChecker;
	}

	// Checks the HTTP status of a loaded page and shows the error view on 4xx/5xx
	public class StatusChecker extends BackgroundTask {
		WebView webView;

		public StatusChecker(WebView webView) {
			this.webView = webView;
		}

		@Override
		public Object probeStatus(Object... params) {
			// Returns the status as text; an I/O failure yields "-1".
			return String.valueOf(requestStatusCode(String.valueOf(params[0])));
		}

		@Override
		public void onComplete(Object result, String param) {
			String res = String.valueOf(result);
			// Only the first digit is checked: "404" or "503" shows the error view, while "-1" or
			// "200" does nothing.
			if (res.startsWith("4") || res.startsWith("5")) {
				showError();
			}

			super.onComplete(result, param);
		}

		private int requestStatusCode(String url) {
			HttpHead head = new HttpHead(url);
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				return client.execute(head).getStatusLine().getStatusCode();
			} catch (IOException e) {
			} finally {
				// Each check builds its own client, so its connections are shut down every time,
				// whether execute succeeded or threw.
				client.getConnectionManager().shutdown();
			}
			return -1;
		}
	}
}
