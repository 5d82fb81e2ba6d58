/*
 * Robolectric tests of leaving the app from HomeScreen with Back and of the launch counters
 * MarketingCommon keeps over starts. Each test starts HomeScreen through PopupAdsTest.startHome
 * against a stub server while marked online. Answers to the rating prompt and the launch counts
 * are read from the default shared preferences, under keys prefixed with the package name. Static
 * fields of MarketingCommon and the interstitial show count outlive a test in this JVM, so
 * tearDown resets them before stopping the server.
 */
package apps.free.jokes.in.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import apps.free.jokes.in.TestSupport;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;
import apps.free.jokes.in.marketing.common.MarketingCommon;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** Leaving HomeScreen with Back, and the launch counters MarketingCommon keeps over starts. */
@RunWith(RobolectricTestRunner.class)
public class LeaveAndLaunchTest {

	/**
	 * Prefix of the preference keys read here: rating, firsttime, useappcount and
	 * remain_free_books.
	 */
	private static final String P = "apps.free.jokes.in.";
	private StubServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.setOnline(true);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		AdsPopupCommon.onDestroyShowPopupAds();
		InterstitialAd.shownCount = 0;
		MarketingCommon.isRated = false;
		MarketingCommon.isSecondTime = false;
		MarketingCommon.REMAIN_FREE_BOOKS = 0;
		server.stop();
	}

	@Test
	public void backAsksForARatingUntilRatedThenShowsTheInterstitial() throws Exception {
		// Not rated: Later stores "not rated" and home ends; the next Back asks again.
		HomeScreen home = back(PopupAdsTest.startHome());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("If you like this app, rate us!", shadowOf(ask).getMessage());
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		// The default is true, so this passes only if false was actually stored.
		assertFalse(prefs.getBoolean(P + "rating", true));
		assertTrue(home.isFinishing());

		// Ok opens the market page, stores "rated" and home ends.
		home = back(PopupAdsTest.startHome());
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("If you like this app, rate us!", shadowOf(ask).getMessage());
		click(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=apps.free.jokes.in",
				shadowOf(home).getNextStartedActivity().getDataString());
		// The default is false, so this passes only if true was stored.
		assertTrue(prefs.getBoolean(P + "rating", false));
		assertTrue(home.isFinishing());
		// Answering the prompt, either way, ends home without showing the interstitial.
		assertEquals(0, InterstitialAd.shownCount);

		// Rated: no question; the loaded interstitial shows and home ends.
		home = back(PopupAdsTest.startHome());
		// The latest dialog is still the earlier prompt, so this Back asked nothing.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, InterstitialAd.shownCount);
		assertTrue(home.isFinishing());
		// No market page or other screen is started on this path.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void oneBackOnTheBrowserOrInfoTabAsksOnce() throws Exception {
		for (Class<? extends Activity> tab : Arrays.asList(Browser.class, Information.class)) {
			HomeScreen home = PopupAdsTest.startHome();
			Activity a = Robolectric.buildActivity(tab).setup().get();
			// Back is pressed only after the dialog opened at the tab's start has closed.
			TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			// With home as parent, Back on the tab can reach home's rating prompt.
			shadowOf(a).setParent(home);
			// Prompts from earlier starts stay in the shown-dialog list, so the count before Back
			// is the baseline.
			int asked = ratingDialogs();
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idle();
			// Both the key-down and key-up of one Back are sent, and exactly one new prompt must
			// follow.
			assertEquals(tab.getName(), asked + 1, ratingDialogs());
		}
	}

	/**
	 * Counts every rating prompt shown so far in this test, not only the open ones; String.valueOf
	 * turns a null message into "null" so it never matches.
	 */
	private static int ratingDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += d instanceof AlertDialog && "If you like this app, rate us!"
					.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void launchCountersOverThreeStarts() throws Exception {
		PopupAdsTest.startHome();
		assertTrue(MarketingCommon.isFirstTime);
		assertFalse(MarketingCommon.isSecondTime);
		// The default is true, so this shows the first start stored false.
		assertFalse(prefs.getBoolean(P + "firsttime", true));

		PopupAdsTest.startHome();
		assertFalse(MarketingCommon.isFirstTime);
		assertTrue(MarketingCommon.isSecondTime);

		// Set before the third start so it loads them into isRated and REMAIN_FREE_BOOKS.
		prefs.edit().putBoolean(P + "rating", true).putInt(P + "remain_free_books", 7).commit();
		PopupAdsTest.startHome();
		assertFalse(MarketingCommon.isFirstTime);
		assertFalse(MarketingCommon.isSecondTime);
		// One count per start, three starts in all.
		assertEquals(3, prefs.getInt(P + "useappcount", 0));
		assertTrue(MarketingCommon.isRated);
		assertEquals(7, MarketingCommon.REMAIN_FREE_BOOKS);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static HomeScreen back(HomeScreen home) {
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}
}
