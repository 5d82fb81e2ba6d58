package apps.free.jokes.in.database;

import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

/**
 * The jokes of one downloaded category, read from the .db file saved at external storage +
 * dbPath. The file holds the table jokes (id, title, content); it is opened, never created.
 */
public class JokesDBAdapter {

	private static final String TABLE = "jokes";
	private static final String[] COLUMNS = { "id", "title", "content" };

	private final String mPath;
	private SQLiteDatabase mDb;

	public JokesDBAdapter(Context context, String dbPath) {
		mPath = Environment.getExternalStorageDirectory() + dbPath;
	}

	public void open() {
		mDb = SQLiteDatabase.openDatabase(mPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public void close() {
		mDb.close();
	}

	public Cursor getAllFields() {
		return mDb.query(TABLE, COLUMNS, null, null, null, null, "id");
	}

	public Cursor getAllFields(int id) {
		return mDb.query(TABLE, COLUMNS, "id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
	}

	public void deleteJokes(List<String> ids) {
		for (String id : ids) {
			mDb.delete(TABLE, "id = ?", new String[] { id });
		}
	}
}
