/*
 * Exercises the comment screens for category 3 against TestSupport's local server. It covers the
 * ViewComments listing, its retry alert when the server is down, and PostComment sending a rating
 * and text. A Description screen is built first with the extras that Browser or MyCategoryAdapter
 * would give it. The comment screens are then reached by clicking its footer or add-comment button
 * and building the activity from the intent that click started. A posted comment is kept by the
 * running server, so posting tests read the list back from it.
 */
package apps.free.jokes.in.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.TestSupport;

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
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	/**
	 * A test that restarts the server replaces this field, so tearDown stops whichever instance is
	 * current.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The served list for category 3 has ten comments, newest first. Each row shows the text, a
	 * star drawable for its rating and a yyyy-MM-dd date.
	 */
	@Test
	public void viewCommentsListsTheCategoryNewestFirstWithStarsAndDates() throws Exception {
		final ViewComments view = openComments(description("Browser"));
		TestSupport.waitFor(() -> view.listComments.getAdapter() != null);
		// Once the adapter is set, the latest dialog is the progress dialog that covered the load,
		// and it must already be closed.
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please wait for few seconds...", shadowOf(wait).getMessage().toString());
		assertFalse(wait.isShowing());

		ListAdapter rows = view.listComments.getAdapter();
		assertEquals(10, rows.getCount());
		assertRow(view, 0, "Newest comment on Animals.", R.drawable.star_five, "2024-03-12");
		assertRow(view, 2, "Good for a smile.", R.drawable.star_three, "2024-03-10");
		assertRow(view, 4, "Too short.", R.drawable.star_one, "2024-03-08");
		// The text is shown as given, with the ampersand and the less-than sign kept.
		assertRow(view, 7, "Cats & dogs <3", R.drawable.star_five, "2024-03-05");
		assertRow(view, 8, "Not funny at all.", R.drawable.star_zero, "2024-03-04");
		assertRow(view, 9, "Some are old, some are new.", R.drawable.star_three, "2024-03-03");
	}

	@Test
	public void serverDownShowsRetryAndRetryLoads() throws Exception {
		server.stop();
		// The server is stopped before ViewComments opens, so its first load fails and shows the
		// retry alert.
		final ViewComments view = openComments(description("Browser"));
		TestSupport.waitForAlert();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Server does not response.", shadowOf(alert).getMessage().toString());
		assertEquals("Retry", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertTrue(view.listComments.getAdapter() == null);

		// Retry is pressed only after a new server is listening, and the list then fills with the
		// same ten rows.
		server = TestSupport.startServer();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> view.listComments.getAdapter() != null);
		assertFalse(alert.isShowing());
		assertEquals(10, view.listComments.getAdapter().getCount());
	}

	/**
	 * A Description opened from MyCategory shows the add-comment button. Posting a 2-star comment
	 * toasts success and closes PostComment, and the next listing shows that comment on top.
	 */
	@Test
	public void postedCommentIsListedFirst() throws Exception {
		Description description = description("MyCategory");
		PostComment post = openPost(description);
		((RatingBar) post.findViewById(R.id.postcomment_ratingbar)).setRating(2);
		((EditText) post.findViewById(R.id.postcomment_edittext)).setText("A fresh one");
		post.findViewById(R.id.postcomment_screen_title_post_button).performClick();
		assertEquals("Post comment successfull", ShadowToast.getTextOfLatestToast());
		assertTrue(post.isFinishing());

		final ViewComments view = openComments(description);
		TestSupport.waitFor(() -> view.listComments.getAdapter() != null);
		// The count is still ten with the new comment on top, so the listing returns at most ten
		// rows.
		assertEquals(10, view.listComments.getAdapter().getCount());
		// The date is the day of posting, so only its yyyy-MM-dd shape is checked.
		assertRow(view, 0, "A fresh one", R.drawable.star_two, null);
		assertRow(view, 1, "Newest comment on Animals.", R.drawable.star_five, "2024-03-12");
	}

	/**
	 * A post with no text entered, then a post while the server is stopped, each toast
	 * UnSuccessfull and close the screen. The list still starts with the old newest comment
	 * afterwards, so neither post was stored.
	 */
	@Test
	public void refusedOrUnreachablePostToastsUnsuccessfulAndCloses() throws Exception {
		Description description = description("MyCategory");
		PostComment post = openPost(description);
		post.findViewById(R.id.postcomment_screen_title_post_button).performClick();
		assertEquals("UnSuccessfull", ShadowToast.getTextOfLatestToast());
		assertTrue(post.isFinishing());

		server.stop();
		post = openPost(description);
		((EditText) post.findViewById(R.id.postcomment_edittext)).setText("Nobody hears this");
		post.findViewById(R.id.postcomment_screen_title_post_button).performClick();
		assertEquals("UnSuccessfull", ShadowToast.getTextOfLatestToast());
		assertTrue(post.isFinishing());

		// The server is restarted so the list can be read back.
		server = TestSupport.startServer();
		final ViewComments view = openComments(description);
		TestSupport.waitFor(() -> view.listComments.getAdapter() != null);
		assertEquals("Newest comment on Animals.", text(view, 0, R.id.viewcomment_content));
	}

	@Test
	public void leavingWhileCommentsLoadCrashesNothing() throws Exception {
		// With zero permits the response is held, so ViewComments can be destroyed while its load
		// is pending. The refresh message then reaches the destroyed screen, and idling must raise
		// nothing.
		Semaphore gate = new Semaphore(0);
		HttpServer held = TestSupport.serve("<ArrayOfComment/>", gate);
		ActivityController<ViewComments> screen = Robolectric.buildActivity(ViewComments.class,
				new Intent().putExtra("Id", "3")).setup();
		TestSupport.waitFor(gate::hasQueuedThreads);
		screen.destroy();
		gate.release();
		TestSupport.waitForMessage(screen.get().hRefresh, 1);
		shadowOf(Looper.getMainLooper()).idle();
		held.stop(0);
	}

	/** Description of category 3 with the extras Browser ("Browser") or MyCategoryAdapter gives it. */
	private Description description(String from) {
		Bundle bd = new Bundle();
		bd.putSerializable("Id", "3");
		bd.putSerializable("Title", "Animals");
		bd.putSerializable("Thumbnail", "http://jokes.example/jokes/files/Animals.png");
		bd.putSerializable("Description", "Cats, dogs &amp; other friends.");
		bd.putSerializable("NumberMonAn", "4");
		// Only the Browser route supplies the rating and the download paths; the MyCategory route
		// leaves them out.
		if (from.equals("Browser")) {
			bd.putSerializable("Rating", "4");
			bd.putSerializable("DataPath", "http://jokes.example/jokes/files/Animals.db");
			bd.putSerializable("ImagesPath", "http://jokes.example/jokes/files/Animals.zip");
		}
		// FROM_ACTIVITY tells Description which route opened it, and openPost relies on the
		// add-comment button being visible for MyCategory.
		bd.putSerializable("FROM_ACTIVITY", from);
		Intent intent = new Intent().putExtras(bd);
		return Robolectric.buildActivity(Description.class, intent).setup().get();
	}

	private ViewComments openComments(Description description) {
		// Clicking the footer layout opens ViewComments, and the screen is built from the intent
		// that click started so its extras match.
		description.findViewById(R.id.description_screen_footer_layout).performClick();
		Intent next = shadowOf(description).getNextStartedActivity();
		assertEquals(ViewComments.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ViewComments.class, next).setup().get();
	}

	private PostComment openPost(Description description) {
		View add = description.findViewById(R.id.description_screen_title_addcomment_button);
		// Checks that the button is shown for this route before clicking it.
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		Intent next = shadowOf(description).getNextStartedActivity();
		assertEquals(PostComment.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PostComment.class, next).setup().get();
	}

	/** The row the list shows at position; date null: only checked to be a date (yyyy-MM-dd). */
	private void assertRow(ViewComments view, int position, String content, int star, String date) {
		// A null convertView makes the adapter inflate a fresh row, so the check does not depend
		// on which rows the list has laid out.
		View row = view.listComments.getAdapter().getView(position, null, view.listComments);
		assertEquals(content, ((TextView) row.findViewById(R.id.viewcomment_content)).getText().toString());
		assertEquals(star, shadowOf(row.findViewById(R.id.viewcomment_rating).getBackground())
				.getCreatedFromResId());
		String shown = ((TextView) row.findViewById(R.id.viewcoment_date)).getText().toString();
		// The shown date is passed as the failure message so that a wrong value is printed.
		assertTrue(shown, date == null ? shown.matches("\\d{4}-\\d{2}-\\d{2}") : shown.equals(date));
	}

	private String text(ViewComments view, int position, int id) {
		View row = view.listComments.getAdapter().getView(position, null, view.listComments);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
