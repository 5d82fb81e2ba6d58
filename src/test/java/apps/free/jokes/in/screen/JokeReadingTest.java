/*
 * Robolectric tests that read the Office Jokes category saved on mounted storage through MyJokes,
 * JokeDetails, Favorites and FavoritesDetails. They cover stepping between jokes, the HTML each
 * page loads, the five reading settings, keeping and deleting favourites, and sharing. Every test
 * builds its screens from the intent the previous screen started, so each path runs as a user
 * would take it. The reading settings and the Facebook share text are static fields that outlive a
 * test in this JVM, so setUp records the share fields and tearDown writes all of them back. The
 * click and press helpers drain the main looper after every tap, so posted work has run before
 * anything is asserted.
 */
package apps.free.jokes.in.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.TestSupport;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.database.FavoritesDBAdapter;
import apps.free.jokes.in.marketing.facebook.FacebookActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JokeReadingTest {
	// Office Jokes (category 7) holds ids 1 Monday, 2 " ", 4 Meetings, 5 The Printer, 6 Coffee.
	private static final int[] JD = { R.id.joke_details_title_previous_enable_button,
			R.id.joke_details_title_previous_disable_button, R.id.joke_details_title_next_enable_button,
			R.id.joke_details_title_next_disable_button };
	/**
	 * Both id tables keep the order previous-enabled, previous-disabled, next-enabled,
	 * next-disabled, which arrows() maps onto the letters "PpNn".
	 */
	private static final int[] FD = { R.id.favorites_details_title_previous_enable_button,
			R.id.favorites_details_title_previous_disable_button,
			R.id.favorites_details_title_next_enable_button, R.id.favorites_details_title_next_disable_button };
	/**
	 * Recorded in setUp because the share test overwrites FacebookActivity's static caption, and a
	 * later test would otherwise see "Coffee".
	 */
	private String caption;
	private String description;

	@Before
	public void setUp() throws Exception {
		caption = FacebookActivity.FACEBOOK_SHARE_CAPTION;
		description = FacebookActivity.FACEBOOK_SHARE_DESCRIPTION;
		TestSupport.mountStorage();
		TestSupport.saveCategoryDb("7", "Office Jokes");
	}

	@After
	public void tearDown() {
		// These are the values html() builds its expected page from, namely left, default, normal,
		// 16 and 1.5em; a test that saved serif or bold would otherwise break every later page
		// comparison.
		ConstStrings.FONT_FAMILY = "default";
		ConstStrings.FONT_SIZE = 16;
		ConstStrings.FONT_WEIGHT = "normal";
		ConstStrings.LINE_SPACING = 1.5;
		ConstStrings.TEXT_ALIGNMENT = "left";
		FacebookActivity.FACEBOOK_SHARE_CAPTION = caption;
		FacebookActivity.FACEBOOK_SHARE_DESCRIPTION = description;
	}

	@Test
	public void jokeDetailsShowsPageStepsOverMissingIdsAndShares() {
		JokeDetails d = openJoke(0);
		assertEquals("Monday", title(d, R.id.joke_details_joke_name));
		assertEquals(html("My boss told me to have a good day.<br/><br/>So I went home."),
				page(d, R.id.webview_content));
		// "pN" means Previous is disabled and Next enabled, because Monday has the lowest id in
		// the category.
		assertEquals("pN", arrows(d, JD));
		click(d, R.id.joke_details_title_next_enable_button);
		// Id 2 has a blank title, which the screen shows as "No Title".
		assertEquals("No Title", title(d, R.id.joke_details_joke_name));
		assertEquals("PN", arrows(d, JD));
		click(d, R.id.joke_details_title_next_enable_button);
		// Id 3 does not exist, so Next from id 2 lands on id 4 rather than failing or stopping.
		assertEquals("Meetings", title(d, R.id.joke_details_joke_name));
		click(d, R.id.joke_details_title_previous_enable_button);
		assertEquals("No Title", title(d, R.id.joke_details_joke_name));
		// From id 2 the three steps go to 4, 5 and 6, ending on Coffee, the last joke, where Next
		// turns disabled.
		for (int i = 0; i < 3; i++) {
			click(d, R.id.joke_details_title_next_enable_button);
		}
		assertEquals("Coffee", title(d, R.id.joke_details_joke_name));
		assertEquals(html("I asked for a coffee break.<br/>The machine took the break instead."),
				page(d, R.id.webview_content));
		assertEquals("Pn", arrows(d, JD));

		click(d, R.id.joke_details_email_button);
		assertEquals(FacebookActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Coffee", FacebookActivity.FACEBOOK_SHARE_CAPTION);
		// In the shared description each <br/> of the page has become a CRLF pair.
		assertEquals("I asked for a coffee break.\r\nThe machine took the break instead.",
				FacebookActivity.FACEBOOK_SHARE_DESCRIPTION);
	}

	@Test
	public void eachSettingSavedRebuildsThePageAndCancelGoesBack() {
		JokeDetails d = openJoke(0);
		changeSettings(d, R.id.joke_details_title_settings_button, R.id.webview_content);
	}

	@Test
	public void saveWithoutAChangeKeepsEachShownSetting() {
		// Set before the screen opens so the page is built with them; each settings dialog must
		// then preselect these values for an untouched Save to keep them.
		ConstStrings.FONT_FAMILY = "monospace";
		ConstStrings.FONT_SIZE = 22;
		ConstStrings.FONT_WEIGHT = "bold";
		ConstStrings.LINE_SPACING = 2.0;
		ConstStrings.TEXT_ALIGNMENT = "right";
		JokeDetails d = openJoke(0);
		saveEachUnchanged(d, R.id.joke_details_title_settings_button, R.id.webview_content);
	}

	@Test
	public void favoritesDetailsSaveWithoutAChangeKeepsEachShownSetting() {
		// One kept favourite, Monday, makes it row 0 of the Favorites list below.
		keep(0);
		ConstStrings.FONT_FAMILY = "monospace";
		ConstStrings.FONT_SIZE = 22;
		ConstStrings.FONT_WEIGHT = "bold";
		ConstStrings.LINE_SPACING = 2.0;
		ConstStrings.TEXT_ALIGNMENT = "right";
		Favorites f = Robolectric.buildActivity(Favorites.class).setup().get();
		shadowOf((ListView) f.findViewById(R.id.favorites_screen_list)).performItemClick(0);
		FavoritesDetails d = Robolectric.buildActivity(FavoritesDetails.class,
				shadowOf(f).getNextStartedActivity()).setup().get();
		saveEachUnchanged(d, R.id.favorites_details_title_settings_button, R.id.favorites_webview_content);
	}

	/** Opens each settings dialog and presses Save untouched; the page keeps the settings set. */
	private static void saveEachUnchanged(Activity a, int settings, int webView) {
		// Items 0 to 4 of the settings list are family, size, weight, line spacing and alignment,
		// as the cases in changeSettings map them.
		for (int item = 0; item < 5; item++) {
			click(a, settings);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		}
		// The style string has the same property order as html(), so one contains check covers all
		// five settings.
		assertTrue(page(a, webView).contains("text-align:right;font-family:monospace;"
				+ "font-weight:bold;font-size:22;line-height:2.0em;"));
	}

	@Test
	public void addedJokesAreKeptAndListedByTitle() {
		JokeDetails d = keep(0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.joke_details_addedfavorites_label).getVisibility());
		// Once Monday is kept, the add button is hidden and the "added" label shown in its place.
		assertEquals(View.GONE, d.findViewById(R.id.joke_details_addfavorites_button).getVisibility());
		click(d, R.id.joke_details_title_next_enable_button);
		// The next joke, id 2, is not kept, so the add button comes back for it.
		assertEquals(View.VISIBLE, d.findViewById(R.id.joke_details_addfavorites_button).getVisibility());
		keep(2);
		// A freshly built JokeDetails still shows Monday as added, so the state is read back from
		// the database, not held in the first activity.
		assertEquals(View.VISIBLE, openJoke(0).findViewById(R.id.joke_details_addedfavorites_label)
				.getVisibility());

		Favorites f = Robolectric.buildActivity(Favorites.class).setup().get();
		// Sorted by title rather than by order of keeping, since Monday was kept first.
		assertEquals("Meetings,Monday", titles(f));
		FavoritesDBAdapter db = new FavoritesDBAdapter(f);
		db.open();
		Cursor kept = db.getAllJokes();
		kept.moveToFirst();
		// Column 4 holds the time kept; only its "yyyy-mm-dd hh:mm" shape is checked, not its
		// value.
		assertTrue(kept.getString(4).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		db.close();
		shadowOf((ListView) f.findViewById(R.id.favorites_screen_list)).performItemClick(0);
		Intent next = shadowOf(f).getNextStartedActivity();
		assertEquals(FavoritesDetails.class.getName(), next.getComponent().getClassName());
		// Id "2" is Meetings' favourites row, as it was kept second, while JokeID and CategoryID
		// are its ids in the category; IdAndCategoryID joins them as category.joke, giving "7.4".
		assertEquals("2|Meetings|The meeting about having fewer meetings has been moved to Thursday.|7.4|4|7",
				String.join("|", next.getStringExtra("Id"), next.getStringExtra("Title"),
						next.getStringExtra("Content"), next.getStringExtra("IdAndCategoryID"),
						next.getStringExtra("JokeID"), next.getStringExtra("CategoryID")));
	}

	@Test
	public void deleteRemovesTheTickedFavourites() {
		Favorites f = Robolectric.buildActivity(Favorites.class).setup().get();
		click(f, R.id.favorites_screen_delete_button);
		assertEquals("There is no joke to delete.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		keep(0);
		keep(2);
		keep(4);
		f = Robolectric.buildActivity(Favorites.class).setup().get();
		assertEquals("Coffee,Meetings,Monday", titles(f));
		// Rows 0, 1 and 2 are Coffee, Meetings and Monday; row 0 is tapped twice, ticking then
		// unticking it, so only Meetings is deleted.
		deleteFavourites(f, 0, 0, 1);
		assertEquals("Joke(s) deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("Coffee,Monday", titles(f));
	}

	@Test
	public void favoritesDetailsStepsOverFavouriteIdsAndMailsThePage() {
		keep(0);
		keep(2);
		keep(4);
		Favorites f = Robolectric.buildActivity(Favorites.class).setup().get();
		// Deleting Meetings, the second favourite, leaves Coffee and Monday with a gap between
		// their favourites ids.
		deleteFavourites(f, 1);
		shadowOf((ListView) f.findViewById(R.id.favorites_screen_list)).performItemClick(0);
		FavoritesDetails d = Robolectric.buildActivity(FavoritesDetails.class,
				shadowOf(f).getNextStartedActivity()).setup().get();
		assertEquals("Coffee", title(d, R.id.favorites_details_recipe_name));
		assertEquals(html("I asked for a coffee break.<br/>The machine took the break instead."),
				page(d, R.id.favorites_webview_content));
		// Coffee is the last favourite, so Next is disabled.
		assertEquals("Pn", arrows(d, FD));
		// Previous steps over the deleted favourite straight to Monday.
		click(d, R.id.favorites_details_title_previous_enable_button);
		assertEquals("Monday", title(d, R.id.favorites_details_recipe_name));
		assertEquals(html("My boss told me to have a good day.<br/><br/>So I went home."),
				page(d, R.id.favorites_webview_content));
		assertEquals("pN", arrows(d, FD));

		click(d, R.id.favorites_details_email_button);
		Intent chooser = shadowOf(d).getNextStartedActivity();
		// The mail is wrapped in a chooser, so the SEND intent is read from its EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertEquals("Monday", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Compared after trimming, so only the two line breaks that replaced <br/><br/> matter.
		assertEquals("My boss told me to have a good day.\n\nSo I went home.",
				mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());

		changeSettings(d, R.id.favorites_details_title_settings_button, R.id.favorites_webview_content);
	}

	/** Goes through the five settings dialogs, saving one choice in each, then cancels one. */
	private static void changeSettings(Activity a, int settings, int webView) {
		// Each case gives the settings list item, the choice in its dialog and the CSS the page
		// must then contain; size is set by seekbar, where progress 14 must show as font-size 24.
		String[][] cases = { { "0", "1", "font-family:serif;" }, { "1", "14", "font-size:24;" },
				{ "2", "2", "font-weight:bold;" }, { "3", "10", "line-height:2.0em;" },
				{ "4", "1", "text-align:justify;" } };
		for (String[] c : cases) {
			click(a, settings);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(c[0]));
			AlertDialog sub = ShadowAlertDialog.getLatestAlertDialog();
			// The size dialog has a seekbar instead of a list of choices.
			if (c[0].equals("1")) {
				((SeekBar) sub.findViewById(R.id.seekbar)).setProgress(Integer.parseInt(c[1]));
			} else {
				shadowOf(sub).clickOnItem(Integer.parseInt(c[1]));
			}
			press(sub, AlertDialog.BUTTON_POSITIVE);
			assertTrue(c[2], page(a, webView).contains(c[2]));
		}
		// Cancel path: pick a weight, then press Cancel in the weight dialog.
		click(a, settings);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(2);
		AlertDialog sub = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sub).clickOnItem(0);
		press(sub, AlertDialog.BUTTON_NEGATIVE);
		// Cancel returns to the still-showing settings list, not a new dialog, and the weight
		// saved earlier ("bold") is not replaced by the picked item.
		assertSame(list, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(list.isShowing());
		assertEquals("bold", ConstStrings.FONT_WEIGHT);
	}

	/**
	 * Rows of category 7 are 0 Monday (id 1), 1 No Title (id 2), 2 Meetings (id 4), 3 The Printer
	 * (id 5) and 4 Coffee (id 6).
	 */
	private static JokeDetails openJoke(int row) {
		Intent category = new Intent(RuntimeEnvironment.getApplication(), MyJokes.class)
				.putExtra("Id", "7").putExtra("Title", "Office Jokes");
		MyJokes jokes = Robolectric.buildActivity(MyJokes.class, category).setup().get();
		shadowOf((ListView) jokes.findViewById(R.id.jokes_screen_list)).performItemClick(row);
		return Robolectric.buildActivity(JokeDetails.class, shadowOf(jokes).getNextStartedActivity())
				.setup().get();
	}

	/**
	 * Returns the details screen so callers can check its favourite label and buttons.
	 */
	private static JokeDetails keep(int row) {
		JokeDetails d = openJoke(row);
		click(d, R.id.joke_details_addfavorites_button);
		return d;
	}

	/** Opens the Delete dialog, taps the given rows in turn and presses Delete. */
	private static void deleteFavourites(Favorites f, int... taps) {
		click(f, R.id.favorites_screen_delete_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int row : taps) {
			shadowOf(dialog).clickOnItem(row);
		}
		// Nothing is deleted until Delete is pressed; the taps only set ticks.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted, so callers can assert on dialogs and pages
		// straight away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the adapter's items by their string form, in list order; an empty list gives "".
	 */
	private static String titles(Favorites f) {
		ListView list = f.findViewById(R.id.favorites_screen_list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(i > 0 ? "," : "").append(list.getAdapter().getItem(i));
		}
		return s.toString();
	}

	private static String page(Activity a, int id) {
		// Only the last loadDataWithBaseURL counts, so after each settings change this is the
		// rebuilt page.
		return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	private static String html(String text) {
		// Expected page under the default settings tearDown restores, with the joke text inside
		// one styled paragraph.
		return "<html><body><p style='text-align:left;font-family:default;font-weight:normal;font-size:16;"
				+ "line-height:1.5em;'>" + text + "</p><br/></body></html>";
	}

	/** Previous and Next as shown: P/N enabled, p/n disabled. */
	private static String arrows(Activity a, int[] ids) {
		String s = "";
		// A view in the table adds its letter only when visible, so "Pn" means Previous enabled
		// and Next disabled.
		for (int i = 0; i < 4; i++) {
			if (a.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
				s += "PpNn".charAt(i);
			}
		}
		return s;
	}
}
