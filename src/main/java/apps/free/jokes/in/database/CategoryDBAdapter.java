/*
 * Stores category rows in a SQLite database that the helper creates on first open. open() must run
 * before any insert, query or delete, since mDb stays null until then, and close() closes the
 * helper's database. The methods named for jokes work on these category rows. Each returned Cursor
 * belongs to the caller, who must close it.
 */
package apps.free.jokes.in.database;

import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The downloaded categories, kept in the app's own database. getAllJokes gives the columns id,
 * title, number of jokes, thumbnail and description, in that order.
 */
public class CategoryDBAdapter {

	private static final String DATABASE_NAME = "category.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "category";
	/**
	 * Cursor column indexes follow this order, so 0 is id and 4 is description.
	 */
	private static final String[] COLUMNS = { "id", "title", "number_jokes",
			"thumbnail", "description" };

	private final DatabaseHelper mHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// An INTEGER PRIMARY KEY is the rowid, so each category id can be stored only once.
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, title TEXT, "
					+ "number_jokes TEXT, thumbnail TEXT, description TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Changing DATABASE_VERSION drops every stored category, and the table is recreated
			// empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	public CategoryDBAdapter(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	public void open() {
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}

	public void createJoke(int id, String title, String numberJokes,
			String thumbnail, String description) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("title", title);
		values.put("number_jokes", numberJokes);
		values.put("thumbnail", thumbnail);
		values.put("description", description);
		// insert reports a failure such as a duplicate id by returning -1, not by throwing. The
		// result is not read, so a second row with the same id leaves the first row as it was.
		mDb.insert(TABLE, null, values);
	}

	public Cursor getJokeByID(String id) {
		// The id arrives as text, and the INTEGER column's affinity still lets "3" match id 3.
		return mDb.query(TABLE, COLUMNS, "id = ?", new String[] { id }, null,
				null, null);
	}

	public Cursor getAllJokes() {
		return mDb.query(TABLE, COLUMNS, null, null, null, null, "id");
	}

	public void deleteJokes(List<String> ids) {
		// Each id takes its own delete, so ids that have no row do nothing and an empty list
		// deletes nothing.
		for (String id : ids) {
			mDb.delete(TABLE, "id = ?", new String[] { id });
		}
	}
}
