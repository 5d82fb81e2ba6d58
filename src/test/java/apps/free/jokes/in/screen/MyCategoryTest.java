/*
 * Robolectric tests of downloading a category from Description and of the My Jokes tab
 * (MyCategory) that lists downloaded categories. A download saves a category's database, images
 * and thumbnail under Joke/India/Data/<id> on mounted external storage and adds a row that
 * MyCategory reads back. Tests reach Description either from Browser's grid or from the kids()
 * intent, and seed() plants a row and folder directly without downloading. setUp starts the stub
 * server and marks the device online for every test; one test swaps in its own chunked server.
 * Deleting a category removes its row and its folder, and deleting a joke in MyJokes removes its
 * image.
 */
package apps.free.jokes.in.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.TestSupport;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.database.CategoryDBAdapter;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Downloading a category from Description and the My Jokes tab (MyCategory) that lists it. */
@RunWith(RobolectricTestRunner.class)
public class MyCategoryTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.mountStorage();
		TestSupport.setOnline(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadFromBrowserEndsInMyCategoryRow() throws Exception {
		final Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
		final GridView grid = (GridView) browser.findViewById(R.id.categoryscreen_gridview);
		// The grid's adapter is set in the background, so clicks wait for it.
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		// The item at position 2 is Kids, whose files land in folder 12.
		grid.performItemClick(null, 2, 0);
		Intent intent = shadowOf(browser).getNextStartedActivity();
		Description description = Robolectric.buildActivity(Description.class, intent).setup().get();
		View download = description.findViewById(R.id.descriptionscreen_download_button);
		assertEquals(View.VISIBLE, download.getVisibility());
		// Before a download, Description offers Download and hides Add comment.
		assertEquals(View.GONE, description.findViewById(R.id.description_screen_title_addcomment_button).getVisibility());

		download.performClick();
		final File folder = folder("12");
		// Done once the last image exists and the progress dialog has closed.
		TestSupport.waitFor(() -> new File(folder, "_5.jpg").exists() && !ShadowDialog.getLatestDialog().isShowing());
		for (String name : new String[] { "Kids.db", "Kids.zip", "_1.jpg", "_2.jpg", "_4.jpg", ConstStrings.THUMBNAIL_PIC }) {
			// Each file must be present and non-empty.
			assertTrue(name, new File(folder, name).length() > 0);
		}
		// After a download the button switches to its disabled picture.
		assertEquals(R.drawable.button_getsample_disable, shadowOf(download.getBackground()).getCreatedFromResId());

		Dialog last = ShadowDialog.getLatestDialog();
		new File(folder, "Kids.db").delete();
		download.performClick();
		// With the database gone, a second tap opens no dialog and fetches nothing, so the
		// disabled button ignores clicks.
		assertTrue(last == ShadowDialog.getLatestDialog());
		assertFalse(new File(folder, "Kids.db").exists());

		MyCategory myCategory = Robolectric.buildActivity(MyCategory.class).setup().get();
		ListView list = (ListView) myCategory.findViewById(R.id.mycategory_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Kids", text(row, R.id.mycategoryadapter_title));
		// Kids holds four jokes, shown as "4 jokes".
		assertEquals("4 jokes", text(row, R.id.mycategoryadapter_jokes_number));
		ImageView thumb = (ImageView) row.findViewById(R.id.mycategoryadapter_thumbnail);
		assertEquals(8, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth()); // the saved 8x8 Kids.png

		row.performClick();
		Description mine = Robolectric.buildActivity(Description.class,
				shadowOf(myCategory).getNextStartedActivity()).setup().get();
		assertEquals("Kids", ((TextView) mine.findViewById(R.id.descriptionscreen_title)).getText().toString());
		// Opened from MyCategory, Description hides Download and the rating and shows Add comment,
		// the reverse of the Browser path.
		assertEquals(View.GONE, mine.findViewById(R.id.descriptionscreen_download_button).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.descriptionscreen_rating).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.description_screen_title_addcomment_button).getVisibility());
	}

	@Test
	public void downloadWithoutLengthsUnzipsIntoSubfolders() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		// The one entry sits in a subfolder, so unzipping must create big/ before writing the
		// picture.
		out.putNextEntry(new ZipEntry("big/_1.jpg"));
		out.write(Files.readAllBytes(Paths.get("stubs/server/data/jokes/files/Kids.png")));
		out.close();
		// sends the files in chunks, with no length
		HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		chunked.createContext("/", exchange -> {
			// A response length of 0 makes the JDK server send chunked data with no
			// Content-Length.
			exchange.sendResponseHeaders(200, 0);
			// Paths ending in .db get the database; every other path gets the zip.
			exchange.getResponseBody().write(exchange.getRequestURI().getPath().endsWith(".db")
					? Files.readAllBytes(Paths.get("stubs/server/data/jokes/files/Kids.db")) : zip.toByteArray());
			exchange.close();
		});
		chunked.start();
		// Port 0 let the system pick a free port, read back here.
		String direct = "http://localhost:" + chunked.getAddress().getPort() + "/Kids";
		Description description = Robolectric.buildActivity(Description.class, kids(direct + ".db", direct + ".zip")).setup().get();
		description.findViewById(R.id.descriptionscreen_download_button).performClick();
		try {
			TestSupport.waitFor(() -> new File(folder("12"), "big/_1.jpg").length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Stopped in finally so a timed-out wait still frees the port.
			chunked.stop(0);
		}
		assertTrue(new File(folder("12"), "Kids.db").length() > 0);
		MyCategory myCategory = Robolectric.buildActivity(MyCategory.class).setup().get();
		assertEquals(1, ((ListView) myCategory.findViewById(R.id.mycategory_list)).getAdapter().getCount());
	}

	@Test
	public void downloadTheServerCannotServeLeavesNoRow() throws Exception {
		// The database link points at a file the stub server cannot serve.
		Intent intent = kids("http://jokes.example/jokes/files/Gone.db", "http://jokes.example/jokes/files/Kids.zip");
		Description description = Robolectric.buildActivity(Description.class, intent).setup().get();
		description.findViewById(R.id.descriptionscreen_download_button).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !progress.isShowing());
		// The progress dialog closes and no other dialog follows it.
		assertTrue(progress == ShadowDialog.getLatestDialog());
		// No image was unpacked, since the failed database stops the download.
		assertFalse(new File(folder("12"), "_1.jpg").exists());
		MyCategory myCategory = Robolectric.buildActivity(MyCategory.class).setup().get();
		assertEquals(0, ((ListView) myCategory.findViewById(R.id.mycategory_list)).getAdapter().getCount());
	}

	@Test
	public void deleteRemovesTickedCategoriesAndTheirFolders() throws Exception {
		MyCategory myCategory = Robolectric.buildActivity(MyCategory.class).setup().get();
		View delete = myCategory.findViewById(R.id.mycategory_screen_title_delete_button);
		delete.performClick();
		// With no categories, Delete shows this message instead of the list.
		assertEquals("There is no category to delete.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		seed(3, "Animals");
		seed(7, "Office Jokes");
		myCategory = Robolectric.buildActivity(MyCategory.class).setup().get();
		ListView list = (ListView) myCategory.findViewById(R.id.mycategory_list);

		delete = myCategory.findViewById(R.id.mycategory_screen_title_delete_button);
		delete.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming with nothing ticked deletes nothing and keeps both rows.
		confirm(dialog);
		assertEquals("No joke(s) deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());

		delete.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Items follow the list order, Animals then Office Jokes.
		assertEquals("Office Jokes", shadowOf(dialog).getItems()[1].toString());
		dialog.getListView().performItemClick(null, 1, 0);
		confirm(dialog);
		assertEquals("Joke(s) deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Animals", text(list.getAdapter().getView(0, null, list), R.id.mycategoryadapter_title));
		// Deleting Office Jokes removes its folder 7 while folder 3 of Animals stays.
		assertFalse(folder("7").exists());
		assertTrue(folder("3").exists());
	}

	@Test
	public void viewOpensMyJokesOnlineWhichListsAndDeletesJokes() throws Exception {
		seed(7, "Office Jokes");
		File folder = folder("7");
		TestSupport.saveCategoryDb("7", "Office Jokes");
		// Image files for jokes 2 and 4 let the delete below show that only the deleted joke's
		// image goes.
		new File(folder, "_2.jpg").createNewFile();
		new File(folder, "_4.jpg").createNewFile();
		MyCategory myCategory = Robolectric.buildActivity(MyCategory.class).setup().get();
		ListView categories = (ListView) myCategory.findViewById(R.id.mycategory_list);
		View view = categories.getAdapter().getView(0, null, categories).findViewById(R.id.button_mycategory_screen_view);

		TestSupport.setOnline(false);
		view.performClick();
		assertEquals("Please connect to the internet to view jokes",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Offline, View only shows the message and starts nothing.
		assertNull(shadowOf(myCategory).getNextStartedActivity());

		TestSupport.setOnline(true);
		view.performClick();
		Intent intent = shadowOf(myCategory).getNextStartedActivity();
		assertEquals("7", intent.getStringExtra("Id"));
		MyJokes myJokes = Robolectric.buildActivity(MyJokes.class, intent).setup().get();
		assertEquals("Office Jokes", text(myJokes.getWindow().getDecorView(), R.id.jokes_screen_title_label));
		ListView list = (ListView) myJokes.findViewById(R.id.jokes_screen_list);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("No Title", text(list.getAdapter().getView(1, null, list), R.id.jokes_adapter_title));

		// Row 2 is Meetings, joke id 4.
		list.performItemClick(null, 2, 0);
		Intent details = shadowOf(myJokes).getNextStartedActivity();
		assertEquals(JokeDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("4", details.getSerializableExtra("Id"));
		assertEquals("Meetings", details.getSerializableExtra("Title"));
		assertTrue(((String) details.getSerializableExtra("Content")).startsWith("The meeting about having fewer meetings"));
		assertEquals("7", details.getSerializableExtra("CategoryID"));
		// The path is relative to external storage, named after the category title.
		assertEquals("/Joke/India/Data/7/Office Jokes.db", details.getSerializableExtra("pathdb"));

		myJokes.findViewById(R.id.jokes_screen_title_delete_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Row 1 is joke id 2, "No Title".
		dialog.getListView().performItemClick(null, 1, 0);
		confirm(dialog);
		assertEquals("Joke(s) deleted", ShadowToast.getTextOfLatestToast());
		list = (ListView) myJokes.findViewById(R.id.jokes_screen_list);
		assertEquals(4, list.getAdapter().getCount());
		// After deleting id 2, Meetings moves up to row 1.
		assertEquals("Meetings", text(list.getAdapter().getView(1, null, list), R.id.jokes_adapter_title));
		assertFalse(new File(folder, "_2.jpg").exists());
		assertTrue(new File(folder, "_4.jpg").exists());
	}

	@Test
	public void aRecycledRowDropsTheThumbnailOfItsLastCategory() throws Exception {
		seed(3, "Animals");
		seed(7, "Office Jokes");
		// Only Animals gets a thumbnail file, so Office Jokes has none to decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
		Files.copy(Paths.get("stubs/server/data/jokes/files/Animals.png"),
				new File(folder("3"), ConstStrings.THUMBNAIL_PIC).toPath());
		MyCategory myCategory = Robolectric.buildActivity(MyCategory.class).setup().get();
		ListView list = (ListView) myCategory.findViewById(R.id.mycategory_list);
		View row = list.getAdapter().getView(0, null, list);
		ImageView thumb = (ImageView) row.findViewById(R.id.mycategoryadapter_thumbnail);
		assertNotNull(thumb.getDrawable());
		// Reusing the Animals row for Office Jokes must clear the picture, not leave the old one.
		list.getAdapter().getView(1, row, list);
		assertNull(thumb.getDrawable());
	}

	/** What Browser hands Description for the Kids category, with these file links. */
	private static Intent kids(String dataPath, String imagesPath) {
		// Id 12 makes the download land in folder 12; FROM_ACTIVITY tells Description it was
		// opened from Browser.
		return new Intent().putExtra("Id", "12").putExtra("Title", "Kids")
				.putExtra("Description", "Jokes").putExtra("Thumbnail", "http://jokes.example/jokes/files/Kids.png")
				.putExtra("Rating", "5").putExtra("NumberMonAn", "4").putExtra("DataPath", dataPath)
				.putExtra("ImagesPath", imagesPath).putExtra("FROM_ACTIVITY", "Browser");
	}

	private static File folder(String id) {
		return new File(Environment.getExternalStorageDirectory(), "Joke/India/Data/" + id);
	}

	/** A downloaded category as Description leaves it: its row and its folder (no thumbnail). */
	private static void seed(int id, String title) {
		CategoryDBAdapter db = new CategoryDBAdapter(org.robolectric.RuntimeEnvironment.getApplication());
		db.open();
		db.createJoke(id, title, "5", "http://jokes.example/jokes/files/" + title + ".png", "About " + title);
		db.close();
		// mkdirs is asserted true, so seeding the same id twice in one test fails here.
		assertTrue(folder(String.valueOf(id)).mkdirs());
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		// A missing view fails the assertion instead of throwing a NullPointerException on
		// getText.
		assertNotNull(view);
		return view.getText().toString();
	}
}
