/*
 * Robolectric tests of the DianJinPlatform facade against a local DianJinServer, whose URL is
 * stored in the dianjin_server preference so the SDK's requests go to it. Each test starts with a
 * new server and a cleared FloatView singleton, and ends with destory and a stopped server.
 * Asynchronous steps are awaited. initialize waits until the config's session bytes change, which
 * registration does on success; other steps poll server counters or the heard list that listeners
 * append to.
 */
package com.norvania.dianjinweb;

import static com.adsmogo.offers.example.OfferWallExample.await;
import static com.adsmogo.offers.example.OfferWallExample.floatView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.adapters.MogoOfferAdapter;
import com.adsmogo.offers.obj.Offer;
import com.norvania.dianjinweb.core.AppDownloadInfo;
import com.norvania.dianjinweb.core.BalanceStore;
import com.norvania.dianjinweb.core.ChannelManager;
import com.norvania.dianjinweb.core.DownloadState;
import com.norvania.dianjinweb.core.DownloadStateManager;
import com.norvania.dianjinweb.core.PrefsStore;
import com.norvania.dianjinweb.core.SdkManager;
import com.norvania.dianjinweb.listener.AppActiveListener;
import com.norvania.dianjinweb.listener.ChannelListener;
import com.norvania.dianjinweb.listener.ConsumeListener;
import com.norvania.dianjinweb.service.DianJinService;
import com.norvania.dianjinweb.view.FloatView;
import com.norvania.dianjinweb.web.DianjinWebAcitivity;

import dianjin.server.DianJinServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DianJinPlatformTest {
	private Application app;
	private DianJinServer server;
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The float view keeps the application it was made for; each test has a new one
		Field floatView = FloatView.class.getDeclaredField("instance");
		floatView.setAccessible(true);
		floatView.set(null, null);
		server = new DianJinServer();
		PrefsStore.putString(app, "dianjin_server", server.url());
	}

	@After
	public void tearDown() {
		DianJinPlatform.destory(app);
		server.stop();
	}

	private void initialize(int channelId) throws Exception {
		// The session is read before initializing so the wait can tell when registration has
		// stored a new one.
		final String session = new String(SdkManager.getConfig().getSessionBytes());
		DianJinPlatform.initialize(app, 5, "key", channelId);
		await(() -> !session.equals(new String(SdkManager.getConfig().getSessionBytes())));
	}

	@Test
	public void initializeSetsUpTheSdk() throws Exception {
		// Without a channel id, the channel defaults to 1001, as the following assertions show.
		DianJinPlatform.initialize(app, 5, "key");
		await(() -> server.starts(1001) == 1);
		assertEquals(1001, ChannelManager.getInstance().getChannelId());
		assertEquals(5, ChannelManager.getInstance().getAppId());
		assertTrue(new File(app.getCacheDir(), ".dianjin/image").isDirectory());
		assertEquals(DianJinService.class.getName(), shadowOf(app).getNextStartedService().getComponent()
				.getClassName());
		DianJinPlatform.hideFloatView(app);
		// Initializing again with another channel re-enables the hidden float view and makes the
		// server count a start for channel 1002.
		initialize(1002);
		assertTrue("initialize enables the float view", floatView(app).isEnabled());
		await(() -> server.starts(1002) == 1);
	}

	@Test
	public void destoryReleasesWhatInitializeSetUp() throws Exception {
		initialize(1001);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// This is the same id that DianJinService notifies with, so destory must cancel this
		// notification.
		int id = app.getPackageName().hashCode();
		nm.notify(id, new Notification.Builder(app, "dianjin").setSmallIcon(android.R.drawable.stat_sys_download)
				.build());
		// A cached wall URL, which destory must reset to the empty string.
		PrefsStore.putString(app, "dianjin_url", server.url() + "/wall");
		DianJinPlatform.destory(app);
		assertNull(floatView(app));
		assertNull(shadowOf(nm).getNotification(id));
		assertEquals("", PrefsStore.getString(app, "dianjin_url"));
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		assertEquals(DianJinService.class.getName(), shadowOf(app).getNextStoppedService().getComponent()
				.getClassName());
	}

	@Test
	public void floatViewHidesShowsMovesAndOpensTheWall() throws Exception {
		initialize(1001);
		Button view = floatView(app);
		// Hiding also disables the button, and showing enables it again.
		DianJinPlatform.hideFloatView(app);
		assertEquals(View.GONE, view.getVisibility());
		assertFalse(view.isEnabled());
		DianJinPlatform.showFloatView(app);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(view.isEnabled());
		DianJinPlatform.setFloatViewPosition(app, 10, 20);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
		assertEquals(Arrays.asList(10, 20), Arrays.asList(params.x, params.y));
		view.performClick();
		Intent wall = shadowOf(app).getNextStartedActivity();
		assertEquals(DianjinWebAcitivity.class.getName(), wall.getComponent().getClassName());
		// The button starts the wall from the application context, which requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((wall.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	private void consume(long amount) {
		DianJinPlatform.consume(app, amount, new ConsumeListener() {
			@Override
			public void onSuccess() {
				heard.add("ok");
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				heard.add("error " + errorCode);
			}
		});
	}

	@Test
	public void rewardsAndConsumesChangeTheBalanceThatInitializeKeeps() throws Exception {
		BalanceStore.getInstance().saveBalance(app, 70);
		// 70 + 20 = 90.
		DianJinPlatform.addReward(app, 20);
		assertEquals(90, DianJinPlatform.getBalance(app));

		BalanceStore.getInstance().saveBalance(app, 100);
		// Trace from 100: 30 succeeds, leaving 70; −1 is illegal (code 1); 71 exceeds 70 (code 2);
		// 70 succeeds, leaving 0.
		consume(30);
		consume(-1);
		consume(71);
		consume(70);
		assertEquals(Arrays.asList("ok", "error 1", "error 2", "ok"), heard);
		assertEquals(0, DianJinPlatform.getBalance(app));
		// The balance is written straight into the preferences, bypassing the store, so the
		// assertion shows initialize reloading it from there.
		app.getSharedPreferences("dianjin", Context.MODE_PRIVATE).edit().putLong("dianjin_balance", 55).commit();
		initialize(1001);
		assertEquals("initialize reads the stored balance", 55, DianJinPlatform.getBalance(app));
	}

	private void installFromWall(int id, String packageName) throws Exception {
		int before = heard.size();
		// Marks the offer's download FINISHED, broadcasts the package install that triggers
		// activation, and waits for the listener to report one more event.
		AppDownloadInfo info = new AppDownloadInfo(new JSONObject().put("id", id).put("pkg", packageName));
		DownloadStateManager.getInstance().setState(info, DownloadState.FINISHED);
		await(() -> info.state == DownloadState.FINISHED);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		await(() -> heard.size() > before);
	}

	@Test
	public void anAppInstalledFromTheWallIsActivated() throws Exception {
		initialize(1001);
		BalanceStore.getInstance().saveBalance(app, 10);
		DianJinPlatform.setAppActivedListener(new AppActiveListener() {
			@Override
			public void onSuccess(long reward) {
				heard.add("reward " + reward);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				heard.add("error " + errorCode);
			}
		});
		// App 1 with package com.a pays a reward of 30, so the balance becomes 10 + 30 = 40.
		server.addApp(1, "A", "com.a", 1, 30);
		installFromWall(1, "com.a");
		assertEquals(40, DianJinPlatform.getBalance(app));
		// A second activation of the same app is refused as a duplicate. A third, with the server
		// stopped, fails with a network error, and neither changes the balance.
		installFromWall(1, "com.a");
		server.stop();
		installFromWall(1, "com.a");
		assertEquals(Arrays.asList("reward 30", "error " + DianJinPlatform.DIANJIN_DUPLICATE_ACTIVATION,
				"error " + DianJinPlatform.DIANJIN_NET_ERROR), heard);
		assertEquals(40, DianJinPlatform.getBalance(app));
	}

	@Test
	public void theChannelsStateReachesTheListener() throws Exception {
		ChannelListener listener = new ChannelListener() {
			@Override
			public void onSuccess(boolean enable) {
				heard.add("enabled " + enable);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				heard.add("error " + errorCode);
			}
		};
		// Channel 1003 is disabled on the server, while 1002 stays enabled.
		server.disableChannel(1003);
		initialize(1002);
		DianJinPlatform.requestChannelEnable(app, listener);
		await(() -> heard.size() == 1);
		initialize(1003);
		DianJinPlatform.requestChannelEnable(app, listener);
		await(() -> heard.size() == 2);
		server.stop();
		DianJinPlatform.requestChannelEnable(app, listener);
		await(() -> heard.size() == 3);
		assertEquals(Arrays.asList("enabled true", "enabled false", "error " + DianJinPlatform.DIANJIN_NET_ERROR),
				heard);
	}

	@Test
	public void theFrameworkShowsTheDianJinWall() throws Throwable {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Offer offer = new Offer();
		// Type 261 makes the offer framework use this SDK, reading AppId and AppKey from the JSON
		// key.
		offer.type = 261;
		offer.key = "{\"AppId\":\"3\",\"AppKey\":\"k\"}";
		// Clearing first ensures the framework initialises from this offer's key, not from state
		// left by another test.
		MogoOfferAdapter.clear(activity, offer);
		MogoOfferAdapter.handle(activity, offer);
		assertEquals(DianjinWebAcitivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent()
				.getClassName());
		// Under the framework the float view exists but stays hidden.
		assertEquals(View.GONE, floatView(app).getVisibility());
		offer.key = "{\"AppId\":\"4\",\"AppKey\":\"k\"}";
		MogoOfferAdapter.handle(activity, offer);
		// The second handle reuses the first initialisation, so the new AppId 4 is not applied.
		assertEquals("initialised once", 3, ChannelManager.getInstance().getAppId());

		BalanceStore.getInstance().saveBalance(app, 15);
		MogoOffer.setMogoOfferPointCallBack(new MogoOffer.MogoOfferPointCallBack() {
			@Override
			public void pointChange(Context context, int type, int points) {
				heard.add(type + ": " + points);
			}
		});
		MogoOfferAdapter.getSinglePoints(activity);
		// getSinglePoints reports the SDK balance, 15, tagged with type 261.
		assertEquals(Arrays.asList("261: 15"), heard);

		MogoOfferAdapter.clear(activity, offer);
		assertNull(floatView(app));
		MogoOfferAdapter.handle(activity, offer);
		assertEquals("initialised again after clear", 4, ChannelManager.getInstance().getAppId());
	}
}
