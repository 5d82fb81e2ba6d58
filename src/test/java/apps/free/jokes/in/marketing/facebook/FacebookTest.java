/*
 * Drives the Facebook share and like screens under Robolectric and checks what they post and what
 * they store. Share tests start FacebookActivity, advance the main looper past its share timer,
 * and answer the login request it makes with a chosen result. They then read Request.EXECUTED, the
 * list of requests the share sent. Like tests load the Like web view, fire page-load callbacks and
 * touches, and read the access token saved in the default shared preferences. Session, Request,
 * FacebookActivity and FlurryAgent hold static state across tests, so tearDown puts all of it back
 * after each one.
 */
package apps.free.jokes.in.marketing.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import apps.free.jokes.in.R;
import apps.free.jokes.in.TestSupport;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.screen.JokeDetails;

import com.facebook.Request;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/**
	 * Saved when the class loads, so tearDown can restore the share caption and description. Both
	 * are static and assignable, so a change made in one test would otherwise carry into the next.
	 */
	private static final String CAPTION = FacebookActivity.FACEBOOK_SHARE_CAPTION;
	private static final String DESCRIPTION = FacebookActivity.FACEBOOK_SHARE_DESCRIPTION;
	/**
	 * The Like view must load exactly this URL, compared as a whole string, so any change in a
	 * query parameter or in their order must be matched here. The href parameter is the
	 * percent-encoded like target.
	 */
	private static final String LIKE_URL = "http://www.facebook.com/plugins/like.php?api_key=YOUR_FACEBOOK_APP_ID"
			+ "&extended_social_context=false&font=arial&layout=button_count&locale=en_US&node_type=link"
			+ "&sdk=joey&send=false&show_faces=false&width=450&href=http%3A%2F%2Fwww.like-target.example%2F";

	@After
	public void tearDown() {
		// Clearing the active session makes the next test's share ask for login again instead of
		// reusing a session that is already open.
		Session.setActiveSession(null);
		Request.EXECUTED.clear();
		FacebookActivity.FACEBOOK_SHARE_CAPTION = CAPTION;
		FacebookActivity.FACEBOOK_SHARE_DESCRIPTION = DESCRIPTION;
		// Flurry events, their parameters and the open-session count are reset so that counts
		// asserted in any test start from zero.
		FlurryAgent.EVENTS.clear();
		FlurryAgent.EVENT_PARAMS.clear();
		FlurryAgent.openSessions = 0;
	}

	/**
	 * Walks the whole share path from a joke. JokeDetails' share button starts FacebookActivity,
	 * which asks for login, and only after an OK result does it post the joke's title as caption
	 * and its content as description.
	 */
	@Test
	public void shareFromJokeDetailsLogsInThenPostsThatJoke() throws Exception {
		TestSupport.mountStorage();
		TestSupport.saveCategoryDb("12", "Kids");
		Intent open = new Intent().putExtra("Id", "2").putExtra("Title", "Skeleton")
				.putExtra("Content", "Why did the skeleton stay home?\n\nHe had no body to go with.")
				.putExtra("CategoryID", "12").putExtra("pathdb", "/Joke/India/Data/12/Kids.db")
				.putExtra("listAcceptedRecipes", "");
		JokeDetails details = Robolectric.buildActivity(JokeDetails.class, open).setup().get();
		details.findViewById(R.id.joke_details_email_button).performClick();
		// The button with the email id hands off to FacebookActivity, and the intent it starts is
		// reused below so the joke's extras reach the share.
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());

		final FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, share).setup().get();
		ShadowActivity.IntentForResult login = askedLogin(fb);
		// Nothing may be posted while the login answer is still pending.
		assertEquals(0, Request.EXECUTED.size());
		// An OK result with no data opens the session, the post runs and the activity finishes.
		// The test waits on isFinishing before it reads the toast and the request list.
		shadowOf(fb).receiveResult(login.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> fb.isFinishing());
		assertEquals("Thanks for sharing over facebook", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Request.EXECUTED.size());
		Request post = Request.EXECUTED.get(0);
		assertEquals("me/feed", post.graphPath);
		assertEquals("Hahahihi - Indian Jokes", post.parameters.getString("name"));
		assertEquals("Skeleton", post.parameters.getString("caption"));
		assertEquals("Why did the skeleton stay home?\n\nHe had no body to go with.",
				post.parameters.getString("description"));
		assertEquals(ConstStrings.FACEBOOK_SHARE_LINK, post.parameters.getString("link"));
		assertNotNull(post.parameters.getString("picture"));
		assertTrue(post.session.isOpened());

		// with the session open, a later share posts without asking for login
		final FacebookActivity later = Robolectric.buildActivity(FacebookActivity.class).setup().get();
		// This second FacebookActivity is built with no extras and finds the session already open.
		// After its timer it makes the second post, and the loop below checks that it never asked
		// for login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TestSupport.waitFor(() -> later.isFinishing());
		assertEquals(2, Request.EXECUTED.size());
		// Drains every activity the second screen started for a result; none of them may carry the
		// login action.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(later).getNextStartedActivityForResult()) != null;) {
			assertNotEquals(Session.LOGIN_ACTION, r.intent.getAction());
		}
	}

	/**
	 * A cancelled login leaves the screen open and posts nothing.
	 */
	@Test
	public void cancelledLoginPostsNothing() throws Exception {
		FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class).setup().get();
		ShadowActivity.IntentForResult login = askedLogin(fb);
		shadowOf(fb).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Request.EXECUTED.size());
		assertFalse(fb.isFinishing());
		// the failed session is replaced, so a later share can log in again
		assertFalse(Session.getActiveSession().getState().isClosed());
	}

	/**
	 * Signing in with an empty list of granted permissions still finishes the activity, but no
	 * request is sent.
	 */
	@Test
	public void refusedPostStillLeaves() throws Exception {
		final FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class).setup().get();
		ShadowActivity.IntentForResult login = askedLogin(fb);
		// the user signs in but does not grant publishing
		Intent granted = new Intent().putStringArrayListExtra("permissions", new ArrayList<String>());
		shadowOf(fb).receiveResult(login.intent, Activity.RESULT_OK, granted);
		TestSupport.waitFor(() -> fb.isFinishing());
		assertEquals(0, Request.EXECUTED.size());
	}

	/**
	 * A login asked for by one instance and answered after recreate must still lead to exactly one
	 * post, so the pending share has to outlive the activity instance.
	 */
	@Test
	public void pendingPostSurvivesRecreation() throws Exception {
		ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class).setup();
		ShadowActivity.IntentForResult login = askedLogin(controller.get());
		// recreate destroys the first instance and builds a new one from its saved state, and the
		// login result is delivered only to the new one.
		final FacebookActivity again = controller.recreate().get();
		shadowOf(again).receiveResult(login.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> again.isFinishing());
		assertEquals(1, Request.EXECUTED.size());
	}

	/**
	 * Checks the Like page. It loads LIKE_URL on start, and a touch with no token stores an access
	 * token whose expiry is in the future. The page load after that touch injects a javascript:
	 * URL, and a later load of the same page does not inject it again.
	 */
	@Test
	public void facebookLikeLoadsPageAndLogsInOnTouch() {
		FacebookLike like = Robolectric.buildActivity(FacebookLike.class).setup().get();
		Like view = (Like) like.findViewById(R.id.webview);
		ShadowWebView web = shadowOf(view);
		assertEquals(LIKE_URL, web.getLastLoadedUrl());
		pageLoaded(web);
		// A page load alone, with no touch, loads nothing more.
		assertEquals(LIKE_URL, web.getLastLoadedUrl());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(like);
		assertNull(prefs.getString("access_token", null));
		touch(view);
		assertNotNull(prefs.getString("access_token", null));
		assertTrue(prefs.getLong("access_expires", 0) > System.currentTimeMillis());
		// The token is saved as soon as the touch happens, but the script waits for the next page
		// load.
		assertEquals(LIKE_URL, web.getLastLoadedUrl());
		pageLoaded(web);
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:"));
		// The page is reloaded and its callbacks fired again to check that the injected script is
		// not sent a second time.
		view.loadUrl(LIKE_URL);
		pageLoaded(web);
		// clicks only once
		assertEquals(LIKE_URL, web.getLastLoadedUrl());
	}

	/**
	 * A second FacebookLike started after a token was stored keeps that same token on touch, and
	 * it loads no script while no page load has finished.
	 */
	@Test
	public void laterStartRestoresStoredTokenAndTouchReachesPage() {
		FacebookLike first = Robolectric.buildActivity(FacebookLike.class).setup().get();
		touch((Like) first.findViewById(R.id.webview));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first);
		// The token written by the first activity's touch; later reads of the same default
		// preferences must return this value.
		String token = prefs.getString("access_token", null);

		FacebookLike later = Robolectric.buildActivity(FacebookLike.class).setup().get();
		Like view = (Like) later.findViewById(R.id.webview);
		touch(view);
		assertEquals(token, prefs.getString("access_token", null));
		assertEquals(LIKE_URL, shadowOf(view).getLastLoadedUrl());
	}

	/** Advances past the share timer and returns the login the activity asked for. */
	private static ShadowActivity.IntentForResult askedLogin(FacebookActivity fb) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ShadowActivity.IntentForResult login = shadowOf(fb).getNextStartedActivityForResult();
		assertEquals(Session.LOGIN_ACTION, login.intent.getAction());
		assertEquals(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, login.requestCode);
		return login;
	}

	/**
	 * Fires the web view's successful page-load callbacks, then idles the main looper so any work
	 * they post, such as a loadUrl, runs before the caller asserts.
	 */
	private static void pageLoaded(ShadowWebView web) {
		web.performSuccessfulPageLoadClientCallbacks();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends only an ACTION_DOWN at (1, 1) with no matching UP, so the tests rely on the view
	 * acting on the down event alone.
	 */
	private static void touch(Like view) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		view.dispatchTouchEvent(down);
	}
}
