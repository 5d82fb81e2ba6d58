/*
 * Tests the Information screen, which lists other apps from ad feeds served by TestSupport's local
 * server. It covers load-more paging, the retry alert, store links, and the feedback and share
 * buttons. Each test starts the server and reports the device online. tearDown stops the server
 * and clears FlurryAgent's static events and session count. Most tests start the screen with the
 * same explicit intent HomeScreen's tab uses and wait until the list has an adapter before they
 * check rows.
 */
package apps.free.jokes.in.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.TestSupport;
import apps.free.jokes.in.marketing.facebook.FacebookActivity;

import com.flurry.android.FlurryAgent;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	/**
	 * Long English and Chinese descriptions used to check truncation: English rows are cut to 150
	 * characters and Chinese rows to 60, and each gets three dots appended.
	 */
	private static final String LONG_EN = "A hundred short stories to read aloud before sleep, each one under five minutes,"
			+ " with pictures for the little ones and large letters for tired parents at night.";
	private static final String LONG_ZH = "一个轻松的数字拼图游戏，适合所有年龄的玩家。每天都有新的关卡，帮助你锻炼大脑，提高专注力。无需网络也可以玩，随时随地享受乐趣。";

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.setOnline(true);
	}

	@After
	public void tearDown() {
		server.stop();
		FlurryAgent.EVENTS.clear();
		FlurryAgent.EVENT_PARAMS.clear();
		FlurryAgent.openSessions = 0;
	}

	/** Starts Information as HomeScreen's tab intent does. */
	private Information start() {
		return Robolectric.buildActivity(Information.class,
				new Intent(RuntimeEnvironment.getApplication(), Information.class)).setup().get();
	}

	private Information startLoaded() throws Exception {
		final Information info = start();
		final ListView list = info.findViewById(R.id.listApps);
		// The list gets its adapter only when the feed has loaded, so a non-null adapter means the
		// first page is shown.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return info;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsBothFeedsAndLoadMoreAddsTheNextPage() throws Exception {
		Information info = startLoaded();
		assertEquals("Jokes", ((TextView) info.findViewById(R.id.information_app_name)).getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		final ListView list = info.findViewById(R.id.listApps);
		// Kept so the test can tell by identity when load more sets a new adapter.
		final ListAdapter first = list.getAdapter();
		// Seven rows in this order from both feeds; the last two have Chinese names.
		String[] names = { "Pocket Cookbook", "Bedtime Stories", "Tip Calculator", "Pocket Torch", "Metronome",
				"数字拼图", "象棋大师" };
		assertEquals(names.length, first.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(first.getView(i, null, list), R.id.moreapp_adapter_appname));
		}
		assertEquals("Simple recipes for every day....",
				text(first.getView(0, null, list), R.id.moreapp_adapter_desc));
		assertEquals(LONG_EN.substring(0, 150) + "...", text(first.getView(1, null, list), R.id.moreapp_adapter_desc));
		// The Chinese description is cut at 60 characters, a much shorter limit than the 150 used
		// for the English one.
		assertEquals(LONG_ZH.substring(0, 60) + "...", text(first.getView(5, null, list), R.id.moreapp_adapter_desc));

		final ImageView picture = first.getView(5, null, list).findViewById(R.id.moreapp_adapter_thumbnail);
		// The picture URL is kept in the tag and the image loads asynchronously, so the test waits
		// for a drawable.
		assertEquals("http://adserver.example/ads/app201.png", picture.getTag());
		TestSupport.waitFor(() -> picture.getDrawable() != null);

		info.findViewById(R.id.information_loadmore_button).performClick();
		// Load more sets a new adapter rather than changing the old one. The next page adds one
		// app, giving eight rows.
		TestSupport.waitFor(() -> list.getAdapter() != first);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Guitar Tuner", text(list.getAdapter().getView(7, null, list), R.id.moreapp_adapter_appname));
	}

	@Test
	public void loadMoreLeavesTheShownRowsAloneUntilItsPageIsIn() throws Exception {
		Information info = startLoaded();
		ListView list = info.findViewById(R.id.listApps);
		info.findViewById(R.id.information_loadmore_button).performClick();
		// The test waits for the refresh message but does not idle the looper. The list keeps
		// seven rows until the main looper handles that message, so the new page is applied only
		// there.
		TestSupport.waitForMessage(info.hRefresh, 1);
		assertEquals(7, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, list.getAdapter().getCount());
	}

	@Test
	public void leavingWhileTheListLoadsCrashesNothing() throws Exception {
		Semaphore gate = new Semaphore(0);
		HttpServer held = TestSupport.serve("<ArrayOfMoreAppAd/>", gate);
		ActivityController<Information> screen = Robolectric.buildActivity(Information.class).setup();
		TestSupport.waitFor(gate::hasQueuedThreads);
		screen.destroy();
		gate.release(2);
		// Two permits were released so two held responses could go out after destroy. Idling then
		// handles the message posted to the destroyed screen, which must raise nothing.
		TestSupport.waitForMessage(screen.get().hRefresh, 1);
		shadowOf(Looper.getMainLooper()).idle();
		held.stop(0);
	}

	@Test
	public void rowTapOpensItsStoreUrl() throws Exception {
		Information info = startLoaded();
		ListView list = info.findViewById(R.id.listApps);
		// Position 6 is the second app with a Chinese name. Tapping it fires a VIEW intent with
		// that app's store URL as its data.
		list.performItemClick(list.getAdapter().getView(6, null, list), 6, 0);
		Intent view = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://store.example/apps/202", view.getDataString());
	}

	@Test
	public void serverDownShowsRetryDialogAndRetryLoads() throws Exception {
		server.stop();
		final Information info = start();
		TestSupport.waitForAlert();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// This screen's alert text has no trailing full stop, unlike the alert texts in
		// BrowserTest and CommentsTest.
		assertEquals("Server does not response", shadowOf(alert).getMessage().toString());

		server = TestSupport.startServer();
		// Retry after the server restart loads the same seven rows.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final ListView list = info.findViewById(R.id.listApps);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void feedbackOpensMailChooser() throws Exception {
		Information info = startLoaded();
		// Feedback wraps an ACTION_SEND mail in a chooser that carries a fixed address and
		// subject, with the body taken from the feedback_email_content string.
		info.findViewById(R.id.information_feedback_button).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(mail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Jokes (Android) - Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(info.getString(R.string.feedback_email_content), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareOpensFacebookActivity() throws Exception {
		Information info = startLoaded();
		// Share hands off to FacebookActivity, whose posting FacebookTest covers.
		info.findViewById(R.id.information_share_button).performClick();
		assertEquals(FacebookActivity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}
}
