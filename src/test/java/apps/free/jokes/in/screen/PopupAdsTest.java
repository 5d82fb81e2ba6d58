package apps.free.jokes.in.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.TestSupport;
import apps.free.jokes.in.database.FavoritesDBAdapter;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The popup ads as a tab screen (MyCategory) runs them, with HomeScreen having set them going. */
@RunWith(RobolectricTestRunner.class)
public class PopupAdsTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Screens of earlier tests in this JVM run their popup check two seconds after they
		// start: let those pass while COUNT_SECONDS is low, so only this test's screens show ads.
		AdsPopupCommon.COUNT_SECONDS = 0;
		Thread.sleep(2100);
		shadowOf(Looper.getMainLooper()).idle();
		server = TestSupport.startServer();
		TestSupport.mountStorage();
		TestSupport.setOnline(true);
	}

	@After
	public void tearDown() {
		AdsPopupCommon.onDestroyShowPopupAds();
		AdsPopupCommon.COUNT_SECONDS = 0;
		AdsPopupCommon.isExitFromBrowser = false;
		AdsPopupCommon.isExitFromFavoriteDetail = false;
		InterstitialAd.shownCount = 0;
		server.stop();
	}

	@Test
	public void unseenAdPopsUpThenTheNextThenTheInterstitialOnlyOnlineAndPast300Seconds() throws Exception {
		HomeScreen home = startHome();
		home.tabHost.setCurrentTab(0);
		Intent tab = shadowOf(shadowOf(home.tabHost).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<MyCategory> screen = Robolectric.buildActivity(MyCategory.class, tab).setup();
		AdsPopupCommon.COUNT_SECONDS = 301;

		// The screen's two-second timer: the first kept ad, not shown yet, pops up with its picture.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog first = ShadowDialog.getLatestDialog();
		ImageView picture = first.findViewById(R.id.promotion_image);
		TestSupport.waitFor(() -> picture.getDrawable() != null);
		assertEquals(0, AdsPopupCommon.COUNT_SECONDS);
		picture.performClick();
		assertFalse(first.isShowing());
		assertEquals("http://store.example/apps/101",
				shadowOf(screen.get()).getNextStartedActivity().getDataString());

		// Back from the browser: offline, or not past 300 seconds, nothing shows.
		AdsPopupCommon.COUNT_SECONDS = 301;
		TestSupport.setOnline(false);
		screen.pause().resume();
		assertFalse(AdsPopupCommon.isExitFromBrowser);
		TestSupport.setOnline(true);
		AdsPopupCommon.COUNT_SECONDS = 300;
		AdsPopupCommon.isExitFromBrowser = true;
		screen.pause().resume();
		assertSame(first, ShadowDialog.getLatestDialog());

		// Past 300 seconds: the current ad was shown, so the next one pops up.
		AdsPopupCommon.COUNT_SECONDS = 301;
		AdsPopupCommon.isExitFromBrowser = true;
		screen.pause().resume();
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		assertEquals("http://adserver.example/ads/app102.png",
				second.findViewById(R.id.promotion_image).getTag());
		second.findViewById(R.id.btn_close).performClick();
		assertFalse(second.isShowing());
		assertEquals(0, InterstitialAd.shownCount);

		// A new start makes the first ad current again; it and the next were shown: the interstitial.
		startHome();
		AdsPopupCommon.COUNT_SECONDS = 301;
		AdsPopupCommon.isExitFromFavoriteDetail = true;
		screen.pause().resume();
		assertSame(second, ShadowDialog.getLatestDialog());
		assertEquals(1, InterstitialAd.shownCount);
	}

	@Test
	public void backFromAFavouriteRunsThePopupOnFavorites() throws Exception {
		HomeScreen home = startHome();
		FavoritesDBAdapter db = new FavoritesDBAdapter(home);
		db.open();
		db.createJoke("Knock knock", "Who is there?", "2024-01-01 10:00", "3.42");
		db.close();
		home.tabHost.setCurrentTab(1);
		Intent tab = shadowOf(shadowOf(home.tabHost).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<Favorites> favorites = Robolectric.buildActivity(Favorites.class, tab).setup();
		ListView list = favorites.get().findViewById(R.id.favorites_screen_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(favorites.get()).getNextStartedActivity();
		favorites.pause();
		FavoritesDetails details = Robolectric.buildActivity(FavoritesDetails.class, open).setup().get();

		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(details.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		AdsPopupCommon.COUNT_SECONDS = 301;
		favorites.resume();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals("http://adserver.example/ads/app101.png",
				popup.findViewById(R.id.promotion_image).getTag());
	}

	/** Starts HomeScreen, stops its seconds count (the test sets it) and waits until the ads are kept. */
	static HomeScreen startHome() throws Exception {
		AdsPopupCommon.onDestroyShowPopupAds();
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		AdsPopupCommon.onDestroyShowPopupAds();
		TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getEnclosingClass() == AdsPopupCommon.class)
				&& keptAds(home) == 6);
		return home;
	}

	private static long keptAds(HomeScreen home) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(home.getDatabasePath("ads.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, "ads");
		} finally {
			db.close();
		}
	}
}
