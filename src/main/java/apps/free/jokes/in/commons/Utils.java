package apps.free.jokes.in.commons;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
	private Activity myActivity;

	public Utils(Activity _activity) {
		myActivity = _activity;
	}

	public boolean isOnline() {
		return new CommonUtils(myActivity).isOnline();
	}

	/** Writes the bitmap as PNG to folder/fileName, creating the folder when it is missing. */
	public static void saveThumbnail(String folder, String fileName, Bitmap bitmap) {
		File dir = new File(folder);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("Utils", "saveThumbnail", e);
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteRecursive(File fileOrDirectory) {
		File[] children = fileOrDirectory.listFiles();
		if (children != null) {
			for (File child : children)
				deleteRecursive(child);
		}
		fileOrDirectory.delete();
	}
}
