/*
 * Keeps favourite jokes in a SQLite database created on first open. open() must come before any
 * other call, and every Cursor returned is the caller's to close. A joke is identified by its
 * joke_key, and that column is not unique. checkExist lets a caller test for a key before
 * createJoke, and deleteFavorites removes rows by key, not by row id.
 */
package apps.free.jokes.in.database;

import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favourite jokes, kept in the app's own database. Rows come back as the columns id, title,
 * content, key ("categoryId.jokeId") and saved time, in that order.
 */
public class FavoritesDBAdapter {

	private static final String DATABASE_NAME = "favorites.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "favorites";
	private static final String[] COLUMNS = { "id", "title", "content",
			"joke_key", "saved_time" };

	private final DatabaseHelper mHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT makes SQLite assign id and never reuse the id of a deleted row.
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "title TEXT, content TEXT, joke_key TEXT, saved_time TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops all saved favourites.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	public FavoritesDBAdapter(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	public void open() {
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}

	/**
	 * The parameters come as savedTime and then key, while the columns store joke_key before
	 * saved_time. Callers must pass the arguments in parameter order.
	 */
	public void createJoke(String title, String content, String savedTime,
			String key) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content);
		values.put("joke_key", key);
		values.put("saved_time", savedTime);
		// Nothing here checks for an existing key, so two calls with the same key store two rows.
		mDb.insert(TABLE, null, values);
	}

	public Cursor getAllJokesByTitle() {
		// Titles sort with SQLite's default binary collation, so for example "Zebra" comes before
		// "apple".
		return mDb.query(TABLE, COLUMNS, null, null, null, null, "title");
	}

	public Cursor getAllJokes() {
		return mDb.query(TABLE, COLUMNS, null, null, null, null, "id");
	}

	public Cursor getJoke(int id) {
		return mDb.query(TABLE, COLUMNS, "id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
	}

	/**
	 * An empty cursor, whose getCount() is 0, means no favourite has this key.
	 */
	public Cursor checkExist(String key) {
		return mDb.query(TABLE, COLUMNS, "joke_key = ?", new String[] { key },
				null, null, null);
	}

	public void deleteFavorites(List<String> keys) {
		for (String key : keys) {
			// One key removes every row that holds it, including duplicates, and a key with no
			// rows does nothing.
			mDb.delete(TABLE, "joke_key = ?", new String[] { key });
		}
	}
}
