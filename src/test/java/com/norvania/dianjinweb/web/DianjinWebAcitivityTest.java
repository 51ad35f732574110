/*
 * Robolectric tests of the offer-wall activity against a local DianJinServer, with
 * PostRecordingWebView shadowing WebView to record posted data and loaded URLs. setUp initialises
 * the SDK and waits for registration's session, which the home page's POST body must carry. It
 * then clears started services so each test sees only the services it causes. Pages drive the
 * activity through action URLs under the middle and middle2 prefixes carrying act, callback and
 * args JSON. Answers come back as javascript: URLs, which the tests read as the last loaded URL.
 */
package com.norvania.dianjinweb.web;

import static com.adsmogo.offers.example.OfferWallExample.action;
import static com.adsmogo.offers.example.OfferWallExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.adsmogo.offers.adapters.MogoOfferAdapter;
import com.adsmogo.offers.example.PostRecordingWebView;
import com.adsmogo.offers.obj.Offer;
import com.norvania.dianjinweb.DianJinPlatform;
import com.norvania.dianjinweb.core.AppDownloadInfo;
import com.norvania.dianjinweb.core.DownloadStateManager;
import com.norvania.dianjinweb.core.PrefsStore;
import com.norvania.dianjinweb.core.SdkManager;
import com.norvania.dianjinweb.service.DianJinService;

import dianjin.server.DianJinServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class DianjinWebAcitivityTest {
	private Application app;
	private DianJinServer server;
	private String session;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new DianJinServer();
		PrefsStore.putString(app, "dianjin_server", server.url());
		final String old = new String(SdkManager.getConfig().getSessionBytes());
		DianJinPlatform.initialize(app, 5, "key");
		await(() -> !old.equals(new String(SdkManager.getConfig().getSessionBytes())));
		session = new String(SdkManager.getConfig().getSessionBytes());
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		DianJinPlatform.destory(app);
		server.stop();
	}

	private static WebView web(DianjinWebAcitivity wall) {
		return DianjinWebAcitivity.getMainWebView(wall);
	}

	/**
	 * The shadow that holds the POST body and last loaded URL of the activity's WebView.
	 */
	private static PostRecordingWebView page(DianjinWebAcitivity wall) {
		return Shadow.extract(web(wall));
	}

	private DianjinWebAcitivity openHome() throws Exception {
		DianjinWebAcitivity wall = Robolectric.buildActivity(DianjinWebAcitivity.class).setup().get();
		// The home page is posted only after the config fetch completes, so the test waits for the
		// POST body to appear.
		await(() -> page(wall).postData != null);
		return wall;
	}

	/**
	 * Searches only the direct children of the content frame, where BaseActivity adds its spinner
	 * and retry button; returns null if none has been created yet.
	 */
	private static <T extends View> T find(Activity activity, Class<T> type) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (type.isInstance(content.getChildAt(i))) {
				return type.cast(content.getChildAt(i));
			}
		}
		return null;
	}

	@Test
	public void opensTheHomePageFromTheServerOrTheCacheOrTheUrlExtra() throws Throwable {
		DianjinWebAcitivity wall = openHome();
		assertEquals(server.url() + "/wall", web(wall).getUrl());
		// The body carries the registration session and the app id 5 passed to initialize.
		assertEquals("s=" + session + "&p=app5", page(wall).postData);

		wall = Robolectric.buildActivity(DianjinWebAcitivity.class).setup().get();
		assertEquals("the cached home is posted at once", "s=" + session + "&p=app5", page(wall).postData);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Offer offer = new Offer();
		offer.type = 270;
		offer.key = server.url() + "/detail/7";
		// Type 270 treats the key as a page URL; the adapter's intent makes the activity open that
		// page instead of home.
		MogoOfferAdapter.handle(activity, offer);
		Intent mogo = shadowOf(activity).getNextStartedActivity();
		wall = Robolectric.buildActivity(DianjinWebAcitivity.class, mogo).setup().get();
		assertEquals(offer.key, web(wall).getUrl());

		// Progress below 100 shows the spinner, and 100 hides it.
		shadowOf(web(wall)).getWebChromeClient().onProgressChanged(web(wall), 40);
		assertEquals(View.VISIBLE, find(wall, ProgressBar.class).getVisibility());
		shadowOf(web(wall)).getWebChromeClient().onProgressChanged(web(wall), 100);
		assertEquals(View.GONE, find(wall, ProgressBar.class).getVisibility());
	}

	@Test
	public void aFailedConfigFetchShowsTheErrorViewWhoseReloadFetchesAgain() throws Exception {
		// An unreachable server makes the config fetch fail, so the retry button appears.
		PrefsStore.putString(app, "dianjin_server", "http://localhost:1");
		DianjinWebAcitivity wall = Robolectric.buildActivity(DianjinWebAcitivity.class).setup().get();
		await(() -> find(wall, Button.class) != null);
		PrefsStore.putString(app, "dianjin_server", server.url());
		// Clicking hides the button at once; the fetch then runs against the real server and loads
		// home.
		find(wall, Button.class).performClick();
		assertEquals(View.GONE, find(wall, Button.class).getVisibility());
		await(() -> page(wall).postData != null);
		assertEquals(server.url() + "/wall", web(wall).getUrl());
	}

	@Test
	public void aPageStatusOf4xxOr5xxShowsTheErrorView() throws Exception {
		DianjinWebAcitivity wall = openHome();
		DianjinWebAcitivity.StatusChecker checker = DianjinWebAcitivity.getStatusChecker(wall);
		// Runs the status probe synchronously on an existing page: a good status adds no retry
		// button.
		checker.onComplete(checker.probeStatus(server.url() + "/detail/1"), null);
		assertNull(find(wall, Button.class));
		// Starting a page the server does not have makes the probe report an error status, which
		// shows the retry button.
		shadowOf(web(wall)).getWebViewClient().onPageStarted(web(wall), server.url() + "/missing", null);
		await(() -> find(wall, Button.class) != null);
	}

	private static void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void showListAnswersEachAppsStatus() throws Exception {
		install("com.old", 1);
		install("com.current", 2);
		DianjinWebAcitivity wall = openHome();
		// The web view is hidden first so the test can see the action make it visible again.
		web(wall).setVisibility(View.INVISIBLE);
		action(wall, "http://middle2/?params=" + Uri.encode("{\"act\":1,\"callback\":\"onList\",\"args\":{\"apps\":["
				+ "{\"id\":1,\"pkg\":\"com.none\",\"version\":1},{\"id\":2,\"pkg\":\"com.old\",\"version\":2},"
				+ "{\"id\":3,\"pkg\":\"com.current\",\"version\":2},"
				+ "{\"id\":4,\"pkg\":\"com.old\",\"version\":2,\"open\":true}]}}"));
		// Status per app: 0 when not installed (com.none), 2 when installed below the offered
		// version (com.old, 1 < 2), and 1 when installed at it (com.current). Id 4 is com.old
		// again but has open set, and reports 1.
		assertEquals("javascript:onList('[{\"id\":1,\"status\":0},{\"id\":2,\"status\":2},{\"id\":3,\"status\":1},"
				+ "{\"id\":4,\"status\":1}]')", page(wall).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web(wall).getVisibility());
	}

	@Test
	public void refreshBackAndRefreshDetailActions() throws Exception {
		DianjinWebAcitivity wall = openHome();
		String detail = server.url() + "/detail/3";
		// Makes the detail page the current one so that act 4 refreshes it.
		shadowOf(web(wall)).getWebViewClient().onPageStarted(web(wall), detail, null);
		page(wall).postData = null;
		// act 4 via the middle prefix, with params in the server's encoding, posts the current
		// page again.
		action(wall, "http://middle/?params=" + server.encode("{\"act\":4}"));
		await(() -> page(wall).postData != null);
		assertEquals(detail, web(wall).getUrl());

		page(wall).postData = null;
		// act 2 via middle2, with plain URI encoding, returns to the home page.
		action(wall, "http://middle2/?params=" + Uri.encode("{\"act\":2}"));
		await(() -> page(wall).postData != null);
		assertEquals(server.url() + "/wall", web(wall).getUrl());

		action(wall, "http://middle2/?params=not-json");
		action(wall, "http://middle2/?params=" + Uri.encode("{\"act\":99}"));
		assertFalse("params that do not parse are ignored", wall.isFinishing());
		// act 3 closes the activity.
		action(wall, "http://middle/?params=" + server.encode("{\"act\":3}"));
		assertTrue(wall.isFinishing());
	}

	@Test
	public void aDownloadAskedByThePageEndsInTheCallbackAndTheInstaller() throws Exception {
		// App 7 is added and then expired, so the server later refuses its activation.
		server.addApp(7, "Game", "com.game", 1, 30);
		server.expire(7);
		final List<String> states = new ArrayList<String>();
		DownloadStateManager.getInstance().addListener(new DownloadStateManager.StateListener() {
			@Override
			public void onStateChanged(AppDownloadInfo info) {
				states.add(info.packageName + " " + info.state);
			}
		});
		DianjinWebAcitivity wall = openHome();
		// The first URL has no APK on the server, so that download fails, while the second
		// succeeds; both runs report status 0 (not installed) to onAppStatus.
		for (String url : new String[] { server.url() + "/apk/8", server.url() + "/apk/7" }) {
			action(wall, "http://middle2/?params=" + Uri.encode("{\"act\":5,\"args\":{\"id\":7,\"name\":\"Game\","
					+ "\"pkg\":\"com.game\",\"version\":1,\"url\":\"" + url + "\"}}"));
			Intent download = shadowOf(wall).getNextStartedService();
			assertEquals(DianJinService.class.getName(), download.getComponent().getClassName());
			// Delivers the download intent to a real service instance, as the system would.
			Robolectric.buildService(DianJinService.class, download).create().startCommand(0, 1);
			await(() -> page(wall).getLastLoadedUrl().startsWith("javascript:onAppStatus"));
			assertEquals("javascript:onAppStatus('{\"id\":7,\"status\":0}')", page(wall).getLastLoadedUrl());
			// Loading home replaces the last loaded URL, so the next pass waits for a fresh
			// callback.
			web(wall).loadUrl(server.url() + "/wall");
		}
		// State trace per run: WAITTING, DOWNLOADING, then FAILED for the missing APK and FINISHED
		// for the real one.
		assertEquals(Arrays.asList("com.game WAITTING", "com.game DOWNLOADING", "com.game FAILED", "com.game WAITTING",
				"com.game DOWNLOADING", "com.game FINISHED"), states);
		assertTrue(new File(app.getFilesDir(), "dianjin/com.game.apk").isFile());
		assertTrue(shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(app.getPackageName().hashCode()) != null);
		// The finished download opened an installer session named after the package.
		List<PackageInstaller.SessionInfo> sessions = app.getPackageManager().getPackageInstaller().getAllSessions();
		assertEquals("com.game", sessions.get(0).getAppPackageName());
		assertEquals("committed", DianJinService.class.getName(), shadowOf(app).getNextStartedService().getComponent()
				.getClassName());
		// Simulates the installer asking for user confirmation; the service must start that
		// activity in a new task.
		Intent answer = new Intent().putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_VIEW));
		Robolectric.buildService(DianJinService.class, answer).create().startCommand(0, 2);
		assertEquals("the user's confirmation", Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(app).getNextStartedActivity()
				.getFlags());

		// Installed: the page hears it although the server refuses the expired offer's activation
		install("com.game", 1);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game")));
		await(() -> page(wall).getLastLoadedUrl().contains("\"status\":1"));
	}

	@Test
	public void theBackKeyGoesHomeThenClosesTheScreen() throws Exception {
		DianjinWebAcitivity wall = openHome();
		String home = web(wall).getUrl();
		web(wall).loadUrl(server.url() + "/detail/2");
		// The page reports history, so back should return toward home rather than close the
		// screen.
		shadowOf(web(wall)).setCanGoBack(true);
		assertTrue(wall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(home, page(wall).getLastLoadedUrl());
		// On the home page the back key, dispatched as Android does, closes the screen
		shadowOf(wall).setIsTaskRoot(false);
		wall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		wall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(wall.isFinishing());
	}
}
