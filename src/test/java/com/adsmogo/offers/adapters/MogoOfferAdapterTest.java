/*
 * Robolectric tests of how MogoOfferAdapter routes an Offer's type to an offer-wall network.
 * handle starts that network's wall activity and remembers the adapter; getSinglePoints,
 * addSinglePoints, spendSinglePoints and showSingleOffer then act on it and report totals through
 * the MogoOffer point callback. Every test records those totals in heard. setUp clears the
 * networks whose initialisation is kept in static state, drops the adapter and zeroes the static
 * point totals, so nothing carries over from earlier tests.
 */
package com.adsmogo.offers.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MogoOfferAdapterTest {
	private static final String BAIDU = "{\"AppID\":\"i\",\"AppSEC\":\"s\"}";
	private static final String MIDI = "{\"ProductId\":\"p\",\"PasswordId\":\"w\"}";
	private static final String MOMARK = "{\"appKey\":\"a\",\"devId\":\"d\"}";
	private Activity activity;
	/**
	 * Totals received by the point callback, in arrival order.
	 */
	private final List<Integer> heard = new ArrayList<Integer>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MogoOffer.setMogoOfferPointCallBack(new MogoOffer.MogoOfferPointCallBack() {
			@Override
			public void pointChange(Context context, int type, int points) {
				heard.add(points);
			}
		});
		// Networks that initialise once start over in this activity, as after the app's clear
		MogoOfferAdapter.clear(activity, offer(257, MIDI));
		MogoOfferAdapter.clear(activity, offer(266, MOMARK));
		MogoOfferAdapter.clear(activity, offer(272, "d"));
		MogoOfferAdapter.clear(activity, offer(258, "w"));
		// With no adapter every point call must throw, as withoutAValidAdapterTheCallsThrow relies
		// on.
		MogoOfferAdapter.adapter = null;
		net.miidi.wall.AdWall.points = 0;
		cn.waps.AppConnect.points = 0;
		MogoOffersAdapter.mogoPoints = 0;
	}

	private static Offer offer(int type, String key) {
		Offer offer = new Offer();
		offer.type = type;
		offer.key = key;
		return offer;
	}

	/**
	 * Returns the next activity started from the test activity, which is the wall that handle
	 * opened, or null if none was started.
	 */
	private Intent handle(int type, String key) throws Throwable {
		MogoOfferAdapter.handle(activity, offer(type, key));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String wall(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void handleShowsEachNetworksWallAndCountsTheImpression() throws Throwable {
		// The impression count is read first because the manager is shared and may already hold
		// counts from other tests.
		int shown = MogoOffer.mogoOffersManager.getImpressions(256);
		assertEquals("com.baidu.mobads.appoffers.OffersManager$OffersActivity", wall(handle(256, BAIDU)));
		assertEquals(shown + 1, MogoOffer.mogoOffersManager.getImpressions(256));
		assertEquals("cn.waps.OffersWebView", wall(handle(258, "w")));
		assertEquals("net.miidi.wall.AdWallActivity", wall(handle(257, MIDI)));
		// Type 246 passes the raw key as the adUnitID extra instead of parsing it as JSON.
		Intent lmmob = handle(246, "unit");
		assertEquals("net.cavas.show.LmmobAdwallActivity", wall(lmmob));
		assertEquals("unit", lmmob.getStringExtra("adUnitID"));
		assertEquals("com.tapjoy.TJCOffersWebView", wall(handle(265, "{\"appID\":\"a\",\"secretKey\":\"s\"}")));
		assertEquals("cn.momark.sdk.wall.control.activity.MomarkAppWallActivity", wall(handle(266, MOMARK)));
		assertEquals("com.adwo.appoffer.AdActivity", wall(handle(263, "a")));
		assertEquals("com.dlnetwork.DianleOfferActivity", wall(handle(272, "d")));
	}

	@Test
	public void getSinglePointsReportsTheWallsTotalToTheApp() throws Throwable {
		com.baidu.mobads.appoffers.OffersManager.points = 40;
		handle(256, BAIDU);
		// getSinglePoints both returns the handled network's total and sends it to the callback,
		// so heard collects 40, 25 and 12 in order.
		assertEquals(40, MogoOfferAdapter.getSinglePoints(activity));
		cn.waps.AppConnect.points = 25;
		handle(258, "w");
		assertEquals(25, MogoOfferAdapter.getSinglePoints(activity));
		net.miidi.wall.AdWall.points = 12;
		handle(257, MIDI);
		assertEquals(12, MogoOfferAdapter.getSinglePoints(activity));
		assertEquals(Arrays.asList(40, 25, 12), heard);
	}

	@Test
	public void addAndSpendChangeTheTotalAndIgnoreSpendsAboveIt() throws Throwable {
		// The same sequence runs for types 258, 257 and 270, each starting from zero totals and an
		// empty heard.
		for (Object[] wall : new Object[][] { { 258, "w" }, { 257, MIDI }, { 270, "http://wall" } }) {
			heard.clear();
			net.miidi.wall.AdWall.points = 0;
			cn.waps.AppConnect.points = 0;
			handle((Integer) wall[0], (String) wall[1]);
			// Trace: adding 30 reports 30, and spending 20 reports 30 − 20 = 10. Spending 50 is
			// refused because 50 exceeds the last heard 10, even though the network totals read
			// 100, so nothing more is heard.
			MogoOfferAdapter.addSinglePoints(activity, 30);
			MogoOfferAdapter.spendSinglePoints(activity, 20);
			// The user earns more on the network's wall: the spend is refused against the total last heard
			net.miidi.wall.AdWall.points = 100;
			cn.waps.AppConnect.points = 100;
			MogoOfferAdapter.spendSinglePoints(activity, 50);
			assertEquals(Arrays.asList(30, 10), heard);
		}
	}

	@Test
	public void withoutAValidAdapterTheCallsThrow() throws Throwable {
		List<String> errors = new ArrayList<String>();
		try {
			MogoOfferAdapter.addSinglePoints(activity, 1);
		} catch (Exception e) {
			errors.add(e.getMessage());
		}
		try {
			MogoOfferAdapter.spendSinglePoints(activity, 1);
		} catch (Exception e) {
			errors.add(e.getMessage());
		}
		try {
			MogoOfferAdapter.showSingleOffer(activity);
		} catch (Exception e) {
			errors.add(e.getMessage());
		}
		try {
			MogoOfferAdapter.getSinglePoints(activity);
		} catch (Exception e) {
			errors.add(e.getMessage());
		}
		// Types 0 and 222 map to no network, so handle throws the same message as the point calls
		// made without an adapter.
		for (int type : new int[] { 0, 222 }) {
			try {
				handle(type, "k");
			} catch (Exception e) {
				errors.add(e.getMessage());
			}
		}
		assertEquals(Collections.nCopies(6, "Invalid adapter"), errors);
	}

	@Test
	public void showSingleOfferShowsTheLastHandledWallAgain() throws Throwable {
		handle(266, MOMARK);
		MogoOfferAdapter.showSingleOffer(activity);
		assertEquals("cn.momark.sdk.wall.control.activity.MomarkAppWallActivity",
				wall(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void clearReleasesTheNetwork() throws Throwable {
		handle(258, "w");
		MogoOfferAdapter.clear(activity, offer(258, "w"));
		// After clear, getSinglePoints sends nothing to the callback.
		MogoOfferAdapter.getSinglePoints(activity);
		assertTrue("Wanpu's connection is closed", heard.isEmpty());

		// Momark initialises again after clear: with a bad key it then has no points to report
		handle(266, MOMARK);
		MogoOfferAdapter.clear(activity, offer(266, MOMARK));
		handle(266, "not json");
		MogoOfferAdapter.getSinglePoints(activity);
		assertTrue(heard.isEmpty());

		// Dianle and MiDi initialise again in the next activity, which then shows their walls
		handle(272, "d");
		handle(257, MIDI);
		MogoOfferAdapter.clear(activity, offer(272, "d"));
		MogoOfferAdapter.clear(activity, offer(257, MIDI));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("com.dlnetwork.DianleOfferActivity", wall(handle(272, "d")));
		assertEquals("net.miidi.wall.AdWallActivity", wall(handle(257, MIDI)));
	}

	@Test
	public void aKeyThatIsNotJsonStillBuildsTheAdapter() throws Throwable {
		assertEquals("com.baidu.mobads.appoffers.OffersManager$OffersActivity", wall(handle(256, "not json")));
		// getSinglePoints returns 0 here without calling the callback.
		assertEquals("Baidu has no app id to ask with", 0, MogoOfferAdapter.getSinglePoints(activity));
		assertEquals("cn.momark.sdk.wall.control.activity.MomarkAppWallActivity", wall(handle(266, "not json")));
		assertEquals("net.miidi.wall.AdWallActivity", wall(handle(257, "not json")));
		assertTrue(heard.isEmpty());
	}
}
