/*
 * Checks the Browser category grid against the category feed from TestSupport's local server. It
 * covers how each row is drawn, the Description screen a tap opens, and the retry alert shown when
 * the feed can't be fetched or parsed. Each test starts the server, mounts storage and reports the
 * device online. tearDown stops the server and clears the popup-ad state that AdsPopupCommon
 * keeps. Most tests open Browser through HomeScreen's tab intent and then wait until the grid
 * holds three children, since the feed arrives asynchronously.
 */
package apps.free.jokes.in.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.TestSupport;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * Tests stop and restart the server and reassign this field, so tearDown always stops the
	 * latest instance.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.mountStorage();
		TestSupport.setOnline(true);
	}

	@After
	public void tearDown() {
		// AdsPopupCommon keeps its popup-ad state statically, so it is reset here before the next
		// test starts.
		AdsPopupCommon.onDestroyShowPopupAds();
		server.stop();
	}

	/**
	 * Rows keep the feed's order, and each category's rating chooses its star drawable; here the
	 * ratings show as sao4, sao0 and sao5.
	 */
	@Test
	public void gridShowsEveryCategoryOfTheFeed() throws Exception {
		final GridView grid = loadedGrid(startBrowser());
		String[] titles = { "Animals", "Office Jokes", "Kids" };
		String[] jokes = { "4 jokes", "5 jokes", "4 jokes" };
		int[] stars = { R.drawable.sao4, R.drawable.sao0, R.drawable.sao5 };
		for (int i = 0; i < 3; i++) {
			View row = grid.getChildAt(i);
			assertEquals(titles[i], text(row, R.id.categoryadapter_title));
			assertEquals(jokes[i], text(row, R.id.categoryadapter_recipes_number));
			assertEquals(stars[i], shadowOf(((ImageView) row.findViewById(R.id.categoryadapter_rating))
					.getBackground()).getCreatedFromResId());
		}
		final ImageView thumb = grid.getChildAt(1).findViewById(R.id.categoryadapter_thumbnail);
		// The thumbnail URL is kept in the view's tag, with the space in the category name
		// percent-encoded as %20. The image is fetched and decoded afterwards, so the test waits
		// for it; the served picture is 8 pixels wide.
		assertEquals("http://jokes.example/jokes/files/Office%20Jokes.png", thumb.getTag());
		TestSupport.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
		assertEquals(8, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		// ShadowDialog was reset in startBrowser after HomeScreen started, so the first shown
		// dialog is Browser's own progress dialog. It must be dismissed once the grid is filled.
		Dialog wait = ShadowDialog.getShownDialogs().get(0);
		assertEquals("Please wait ...", shadowOf((ProgressDialog) wait).getMessage().toString());
		assertFalse(wait.isShowing());
	}

	@Test
	public void tapOnCategoryOpensItsDescription() throws Exception {
		Browser browser = startBrowser();
		GridView grid = loadedGrid(browser);
		// Position 2 is Kids. Its feed fields go onto the Description intent as string extras, and
		// the description keeps its raw HTML.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent next = shadowOf(browser).getNextStartedActivity();
		assertEquals(Description.class.getName(), next.getComponent().getClassName());
		Bundle extras = next.getExtras();
		assertEquals("12", extras.get("Id"));
		assertEquals("Kids", extras.get("Title"));
		assertEquals("Jokes for the <b>whole family</b>.", extras.get("Description"));
		assertEquals("http://jokes.example/jokes/files/Kids.png", extras.get("Thumbnail"));
		assertEquals("5", extras.get("Rating"));
		assertEquals("4", extras.get("NumberMonAn"));
		assertEquals("http://jokes.example/jokes/files/Kids.db", extras.get("DataPath"));
		assertEquals("http://jokes.example/jokes/files/Kids.zip", extras.get("ImagesPath"));

		// Description renders the description as HTML, so the b tags are gone from the shown text.
		// For this intent the download button is shown and the add-comment button is hidden.
		Description description = Robolectric.buildActivity(Description.class, next).setup().get();
		assertEquals("Kids", text(description.getWindow().getDecorView(), R.id.descriptionscreen_title));
		assertEquals("4 jokes", text(description.getWindow().getDecorView(), R.id.descriptionscreen_jokes));
		assertEquals("Jokes for the whole family.", text(description.getWindow().getDecorView(), R.id.descriptionscreen_description));
		assertEquals(R.drawable.sao5, shadowOf(description.findViewById(R.id.descriptionscreen_rating)
				.getBackground()).getCreatedFromResId());
		ImageView thumb = description.findViewById(R.id.descriptionscreen_thumbnail);
		assertEquals(8, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, description.findViewById(R.id.descriptionscreen_download_button).getVisibility());
		assertEquals(View.GONE,
				description.findViewById(R.id.description_screen_title_addcomment_button).getVisibility());
	}

	/**
	 * With the server stopped, the feed request fails and an alert offers Retry and Cancel. The
	 * grid has no adapter until a retry succeeds.
	 */
	@Test
	public void serverDownShowsRetryWhichLoadsOnceServerIsBack() throws Exception {
		Browser browser = startBrowserWithServerDown();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Server does not response.", shadowOf(alert).getMessage().toString());
		assertEquals("Cancel", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertNull(((GridView) browser.findViewById(R.id.categoryscreen_gridview)).getAdapter());

		// A new server is started before Retry is pressed so that the reload can reach it.
		server = TestSupport.startServer();
		assertEquals("Retry", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		GridView grid = loadedGrid(browser);
		assertEquals(3, grid.getAdapter().getCount());
		// The latest dialog shown is not left open once the reload has filled the grid.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Cancel closes the alert and the progress dialog behind it and makes no new request, so the
	 * grid stays without an adapter.
	 */
	@Test
	public void cancelClosesBothDialogsAndLeavesTheGridEmpty() throws Exception {
		Browser browser = startBrowserWithServerDown();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		assertNull(((GridView) browser.findViewById(R.id.categoryscreen_gridview)).getAdapter());
	}

	@Test
	public void malformedFeedShowsRetryDialog() throws Exception {
		// A truncated XML feed makes parsing fail and brings up the same alert as an unreachable
		// server. The gate is given 100 permits so its responses are not held back.
		HttpServer bad = TestSupport.serve("<ArrayOfCategory><Category Id=\"3\">", new Semaphore(100));
		// Built directly, without HomeScreen's tab intent.
		Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
		TestSupport.waitForAlert();
		assertEquals("Server does not response.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(((GridView) browser.findViewById(R.id.categoryscreen_gridview)).getAdapter());
		bad.stop(0);
	}

	@Test
	public void leavingWhileTheFeedLoadsCrashesNothing() throws Exception {
		// With no permits the server holds its response until release, so the test can destroy
		// Browser while the load is still in flight.
		Semaphore gate = new Semaphore(0);
		HttpServer held = TestSupport.serve("<ArrayOfCategory/>", gate);
		ActivityController<Browser> screen = Robolectric.buildActivity(Browser.class).setup();
		// A thread queued on the gate shows that the request reached the server before destroy is
		// called.
		TestSupport.waitFor(gate::hasQueuedThreads);
		screen.destroy();
		gate.release();
		// The refresh message goes to the destroyed activity's handler, and idling the looper runs
		// it. The test passes if that raises nothing.
		TestSupport.waitForMessage(screen.get().hRefresh, 1);
		shadowOf(Looper.getMainLooper()).idle();
		held.stop(0);
	}

	/** Starts Browser from HomeScreen's Browser tab, as the tab host does. */
	private Browser startBrowser() {
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		// Tab 2 is the Browser tab, and its content intent is reused so Browser gets exactly the
		// intent HomeScreen would give it.
		home.tabHost.setCurrentTab(2);
		Intent tab = shadowOf(shadowOf(home.tabHost).getCurrentTabSpec()).getContentAsIntent();
		// Dialogs shown by HomeScreen are forgotten here so that tests can index Browser's dialogs
		// from zero.
		ShadowDialog.reset();
		return Robolectric.buildActivity(Browser.class, tab).setup().get();
	}

	private Browser startBrowserWithServerDown() throws Exception {
		// Stopping the server before Browser starts makes the first feed request fail. The method
		// returns once the alert is up.
		server.stop();
		Browser browser = startBrowser();
		TestSupport.waitForAlert();
		return browser;
	}

	private static GridView loadedGrid(Browser browser) throws Exception {
		final GridView grid = browser.findViewById(R.id.categoryscreen_gridview);
		// The served feed has three categories, so the grid is ready once three children are laid
		// out.
		TestSupport.waitFor(() -> grid.getChildCount() == 3);
		return grid;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
