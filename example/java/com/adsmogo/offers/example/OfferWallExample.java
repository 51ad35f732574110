/*
 * Runs the offer framework and the DianJin SDK end to end in one Robolectric JUnit run, and prints
 * what each step yields instead of asserting it. It first puts earnings into the outside networks'
 * point fields. It then hands a series of Offer type and key pairs to MogoOfferAdapter and reads,
 * adds and spends points. Next it starts a local DianJinServer, stores its address as
 * "dianjin_server", initializes the platform and plays the wall page's part through action(). Work
 * posted to the main thread only runs when await() idles the main looper, so results appear after
 * an await, not at the call.
 */
package com.adsmogo.offers.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.adapters.MogoOfferAdapter;
import com.adsmogo.offers.obj.Offer;
import com.norvania.dianjinweb.DianJinPlatform;
import com.norvania.dianjinweb.core.PrefsStore;
import com.norvania.dianjinweb.core.SdkManager;
import com.norvania.dianjinweb.listener.AppActiveListener;
import com.norvania.dianjinweb.listener.ChannelListener;
import com.norvania.dianjinweb.listener.ConsumeListener;
import com.norvania.dianjinweb.service.DianJinService;
import com.norvania.dianjinweb.web.DianjinWebAcitivity;

import dianjin.server.DianJinServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The app's side of the SDK: shows offer walls of several networks, reads and changes their
 * points, then runs the DianJin SDK and its wall screen against the DianJin server's stand-in,
 * doing the wall page's part by hand. The users' earnings on the outside walls are set on their
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class OfferWallExample {
	/**
	 * Set once at the start of run() and used by every helper as the context for offers and SDK
	 * calls.
	 */
	private Activity app;

	@Test
	public void run() throws Throwable {
		app = Robolectric.buildActivity(Activity.class).setup().get();
		// Registered before any point call, so every total the adapters report through
		// MogoOffer.pointChange is printed.
		MogoOffer.setMogoOfferPointCallBack(new MogoOffer.MogoOfferPointCallBack() {
			@Override
			public void pointChange(Context context, int type, int points) {
				System.out.println("    app heard: type " + type + " has " + points + " points");
			}
		});
		// The user earned 40 points on Baidu's wall, 15 on Lmmob's and 25 on Momark's
		com.baidu.mobads.appoffers.OffersManager.points = 40;
		cn.immob.sdk.AdUtility.score = 15;
		cn.momark.sdk.wall.control.controller.MomarkPointsManager.points = 25;

		System.out.println("== Offer framework ==");
		// Keys are plain strings or JSON objects and are passed unchanged to
		// MogoOfferAdapter.handle.
		show(256, "{\"AppID\":\"baidu-app\",\"AppSEC\":\"baidu-sec\"}");
		show(246, "lmmob-unit");
		show(265, "{\"appID\":\"tj-app\",\"secretKey\":\"tj-secret\",\"currencyID\":\"\"}");
		show(266, "{\"appKey\":\"momark-app\",\"devId\":\"momark-dev\"}");
		show(263, "adwo-app");
		show(272, "dianle-app");
		show(257, "{\"ProductId\":\"midi-product\",\"PasswordId\":\"midi-password\"}");
		// Runs once before and once after the next show, so the same +30 -20 -50 sequence is
		// printed under two different last-shown offers.
		changePoints();
		// The returned Offer is kept so clear() gets the same object later.
		Offer wanpu = show(258, "wanpu-app");
		changePoints();
		MogoOfferAdapter.showSingleOffer(app);
		System.out.println("  showSingleOffer started " + started());
		MogoOfferAdapter.clear(app, wanpu);
		System.out.println("  Wanpu cleared");
		// Repeats a type with a key that is not JSON, to print what handle and getSinglePoints
		// give for it.
		show(256, "not json");
		// Type 0 with an empty key may throw; the message is printed and the run continues.
		try {
			show(0, "");
		} catch (Exception e) {
			System.out.println("  type 0: " + e.getMessage());
		}

		System.out.println("== DianJin SDK ==");
		DianJinServer server = new DianJinServer();
		// App 7, package com.example.game and version 2 are the same values the wall requests
		// below use.
		server.addApp(7, "Game", "com.example.game", 2, 30);
		// Must be stored before initialize, because SdkManager.Api.get reads "dianjin_server" from
		// preferences for every request.
		PrefsStore.putString(app, "dianjin_server", server.url());
		DianJinPlatform.initialize(app, 1, "dianjin-key", 1002);
		// The session bytes start empty, so this waits until the SDK has set them.
		await(() -> SdkManager.getConfig().getSessionBytes().length > 0);
		System.out.println("  initialized: service " + shadowOf(app.getApplication()).getNextStartedService().getComponent()
				.getShortClassName() + ", float view " + floatView(app).getText()
				+ ", session " + new String(SdkManager.getConfig().getSessionBytes()));
		DianJinPlatform.setFloatViewPosition(app, 10, 200);
		// The consume calls below try an amount within these rewards, a negative one and one
		// larger than both rewards together.
		DianJinPlatform.addReward(app, 70);
		DianJinPlatform.addReward(app, 20);
		System.out.println("  balance after +70 +20: " + DianJinPlatform.getBalance(app));
		consume(30);
		consume(-5);
		consume(1000);
		// 1002 is the channel given to initialize above.
		DianJinPlatform.requestChannelEnable(app, new ChannelListener() {
			@Override
			public void onSuccess(boolean enable) {
				System.out.println("  channel 1002 enabled: " + enable);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				System.out.println("  channel error " + errorCode);
			}
		});
		// Registered before the package is installed below, so the activation result of that
		// install can reach it.
		DianJinPlatform.setAppActivedListener(new AppActiveListener() {
			@Override
			public void onSuccess(long reward) {
				System.out.println("  activation reward " + reward + ", balance " + DianJinPlatform.getBalance(app));
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				System.out.println("  activation error " + errorCode);
			}
		});

		System.out.println("== DianJin wall screen ==");
		// Creating the screen makes its WebView post to its home page, and PostRecordingWebView
		// captures the body.
		DianjinWebAcitivity wall = Robolectric.buildActivity(DianjinWebAcitivity.class).setup().get();
		final WebView web = DianjinWebAcitivity.getMainWebView(wall);
		final PostRecordingWebView page = Shadow.extract(web);
		await(() -> page.postData != null);
		System.out.println("  posted " + page.postData + " to " + web.getUrl());
		// SHOW_LIST (act 1) goes to middle2 as URL-encoded plain JSON, while the DOWNLOAD request
		// below goes to middle encoded by server.encode.
		action(wall, "http://middle2/?params=" + Uri.encode("{\"act\":1,\"callback\":\"onList\",\"args\":"
				+ "{\"apps\":[{\"id\":7,\"pkg\":\"com.example.game\",\"version\":2}]}}"));
		System.out.println("  SHOW_LIST answered " + page.getLastLoadedUrl());
		// Act 5 is DOWNLOAD; its args become an AppDownloadInfo whose url points at the local
		// server's /apk/7.
		action(wall, "http://middle/?params=" + server.encode("{\"act\":5,\"args\":{\"id\":7,\"name\":\"Game\","
				+ "\"pkg\":\"com.example.game\",\"version\":2,\"url\":\"" + server.url() + "/apk/7\"}}"));
		// ActionHandler.Download only asks to start DianJinService, so the service is built and
		// its command run here with that same Intent.
		Intent download = shadowOf(wall).getNextStartedService();
		Robolectric.buildService(DianJinService.class, download).create().startCommand(0, 1);
		await(() -> page.getLastLoadedUrl().contains("onAppStatus"));
		System.out.println("  downloaded, page told " + page.getLastLoadedUrl());
		for (PackageInstaller.SessionInfo session : app.getPackageManager().getPackageInstaller().getAllSessions()) {
			System.out.println("  handed to the installer: session " + session.getSessionId() + " for "
					+ session.getAppPackageName());
		}
		// The same package at versionCode 2 is not below the server version 2, so AppStatusHelper
		// gives STATUS_INSTALLED (1).
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.versionCode = 2;
		shadowOf(app.getPackageManager()).installPackage(game);
		// AppActiveManager's receiver looks up its pending download by the scheme-specific part of
		// this data, com.example.game.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		await(() -> page.getLastLoadedUrl().contains("\"status\":1"));
		System.out.println("  installed, page told " + page.getLastLoadedUrl());
		// Act 3 is BACK, which ActionHandler.Reply answers with a null parameter.
		action(wall, "http://middle2/?params=" + Uri.encode("{\"act\":3}"));
		System.out.println("  BACK finishes the screen: " + wall.isFinishing());

		System.out.println("== DianJin and Mogo walls through the framework ==");
		// The app id and key match those given to initialize above.
		Offer dianjin = show(261, "{\"AppId\":\"1\",\"AppKey\":\"dianjin-key\"}");
		MogoOfferAdapter.clear(app, dianjin);
		// PrefsStore.getString returns "" for a missing "dianjin_url", so an empty value means
		// none is stored.
		System.out.println("  cleared: float view " + floatView(app)
				+ ", cached home \"" + PrefsStore.getString(app, "dianjin_url") + "\"");
		show(270, server.url() + "/detail/7");
		// Stopped after the last request that uses it.
		server.stop();
	}

	/**
	 * Shows one Offer, then prints the next recorded activity start, the impression count for its
	 * type and the summed points. Each started() call removes one record from Robolectric's queue.
	 */
	private Offer show(int type, String key) throws Throwable {
		Offer offer = new Offer();
		offer.type = type;
		offer.key = key;
		MogoOfferAdapter.handle(app, offer);
		System.out.println("  type " + type + " showed " + started() + ", shown "
				+ MogoOffer.mogoOffersManager.getImpressions(type) + " time(s)");
		System.out.println("  getSinglePoints returned " + MogoOfferAdapter.getSinglePoints(app));
		return offer;
	}

	/**
	 * Starting from 0, adding 30 and spending 20 leaves 10, so an adapter that refuses spends
	 * above its balance, as MogoOffersAdapter does, skips the 50.
	 */
	private void changePoints() throws Throwable {
		MogoOfferAdapter.addSinglePoints(app, 30);
		MogoOfferAdapter.spendSinglePoints(app, 20);
		MogoOfferAdapter.spendSinglePoints(app, 50);
		System.out.println("  +30 -20 -50 done");
	}

	/**
	 * Gives the class name and extras of the next recorded start, or "nothing" when none is
	 * queued.
	 */
	private String started() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? "nothing" : intent.getComponent().getClassName() + " " + intent.getExtras();
	}

	/**
	 * amount is final so the anonymous listener can print it with the result.
	 */
	private void consume(final long amount) {
		DianJinPlatform.consume(app, amount, new ConsumeListener() {
			@Override
			public void onSuccess() {
				System.out.println("  consume " + amount + " ok, balance " + DianJinPlatform.getBalance(app));
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				System.out.println("  consume " + amount + ": error " + errorCode + " " + errorMessage);
			}
		});
	}

	/**
	 * The float view over the app, or null
	 */
	public static Button floatView(Context context) {
		// Reads the views Robolectric records for the application context's window manager and
		// returns the first Button among them.
		ShadowWindowManagerImpl windows = Shadow.extract(context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view instanceof Button) {
				return (Button) view;
			}
		}
		return null;
	}

	/**
	 * What the wall page does: opens a middle address in a new window
	 */
	public static void action(DianjinWebAcitivity wall, String url) throws Exception {
		// onCreateWindow gets a transport message and the chrome client fills it with a new
		// WebView. That window's client is then told the middle URL started loading, which is
		// where the screen receives the request.
		WebView web = DianjinWebAcitivity.getMainWebView(wall);
		// The message needs a Handler target, and its obj must be a WebViewTransport for the
		// client to put the new window in.
		Message message = Message.obtain(new Handler(Looper.getMainLooper()));
		message.obj = web.new WebViewTransport();
		shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message);
		WebView window = ((WebView.WebViewTransport) message.obj).getWebView();
		shadowOf(window).getWebViewClient().onPageStarted(window, url, null);
		// A condition that is always true idles the main looper once, so main-thread work the
		// action posted runs before returning.
		await(() -> true);
	}

	/**
	 * Runs the main looper until done holds, for at most five seconds
	 */
	public static void await(Callable<Boolean> done) throws Exception {
		// 500 rounds of a 10 ms sleep make the five-second limit. The looper is idled before each
		// check so posted callbacks have run.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		// Reached only when done never returned true.
		throw new AssertionError("timed out");
	}
}
