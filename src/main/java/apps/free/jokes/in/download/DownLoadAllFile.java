/*
 * Downloads a database file and then a zip archive from two links into a recreated folder on
 * external storage. It runs as an AsyncTask and shows a horizontal progress dialog with a Cancel
 * button. The constructor builds the paths, and doInBackground runs download(), which streams both
 * files under one combined percentage and records the outcome in download_successfull and
 * zipfileFound. onPostExecute reads those flags to start an UnzipFile task and to report success
 * or failure to the SampleActivity. The Cancel button and the copy loops share the volatile
 * downloading flag.
 */
package apps.free.jokes.in.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;

import apps.free.jokes.in.screen.SampleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadAllFile extends AsyncTask<String, Integer, String> {
	private String dbLink = "";
	private String zipLink = "";
	private String dbName = "";
	private String zipName = "";
	private String folderName = "";
	/**
	 * Set false by the Cancel button on the UI thread and read by the copy loops on the background
	 * thread; volatile makes that change visible, and each loop stops after its current read.
	 */
	private volatile boolean downloading = true;
	private Context mContext;
	public boolean download_successfull = false;
	private ProgressDialog progressDialogdowload;

	private HttpURLConnection urlConnectiondbfile;
	private HttpURLConnection urlConnectionzipfile;

	private boolean zipfileFound = false;

	private Activity parentActivity;

	SampleActivity sample;
	public DownLoadAllFile(SampleActivity mother, Activity _activity_parent,
			String _dbLink, String _zipLink, String _dblocation,
			String _zipname, String _sub_folder_name) {
		mContext = mother;
		sample = mother;
		dbLink = _dbLink;
		zipLink = _zipLink;
		dbName = _dblocation + ".db";
		zipName = _zipname + ".zip";
		folderName = android.os.Environment.getExternalStorageDirectory()
				.toString()
				+ "/Joke/India/Data" + "/" + _sub_folder_name;
		// Runs before the file paths are joined, so the folder exists when download() opens its
		// outputs; File.delete only removes an empty directory, so a folder that still holds files
		// is kept as it is.
		createFolder(folderName);
		dbName = folderName + "/" + dbName;
		zipName = folderName + "/" + zipName;
		parentActivity = _activity_parent;

	}

	/**
	 * Returns null when the link is not a valid URL, after printing the stack trace.
	 */
	public URL getUrl(String _link) {
		URL temp = null;
		try {
			temp = new URL(_link);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Every path returns false, so callers read download_successfull and zipfileFound instead.
	 * Both connections are opened before any bytes are read, so their lengths can be summed into
	 * one progress total.
	 */
	public boolean download() throws IOException {

		urlConnectiondbfile = (HttpURLConnection) getUrl(dbLink)
				.openConnection();
		urlConnectiondbfile.setRequestMethod("GET");
		urlConnectiondbfile.connect();

		File filedb = new File(dbName);

		FileOutputStream fileOutputdb = new FileOutputStream(filedb);
		InputStream inputStreamdb = urlConnectiondbfile.getInputStream();

		// totalSizedb is used for calculating download progress
		long totalSizedb = urlConnectiondbfile.getContentLength();

		urlConnectionzipfile = (HttpURLConnection) getUrl(zipLink)
				.openConnection();
		urlConnectionzipfile.setRequestMethod("GET");
		urlConnectionzipfile.connect();

		long totalSizezip = urlConnectionzipfile.getContentLength();

		File filezip = new File(zipName);
		// this is where we will keep track of how much bytes were downloaded

		// -1 when a server sends no length; then no progress is shown and end of stream completes.
		long totalsize = totalSizedb < 0 || totalSizezip < 0 ? -1 : totalSizedb + totalSizezip;
		// Running count across both files; the zip loop keeps adding to it, so the bar continues
		// from where the database left off.
		long sizereaded = 0;
		int bufferLength = 0;

		// create a buffer...
		byte[] buffer = new byte[1024];
		FileOutputStream fileOutputzip = null;
		InputStream inputStreamzip = null;

		// Checking whether the external storage is mounted
		boolean mExternalStorageAvailable;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = true;
		} else {
			mExternalStorageAvailable = false;
		}

		
		try {
			// When storage is not mounted nothing is read, both flags keep their values, and the
			// method ends at the final return after finally.
			if (mExternalStorageAvailable) {

				while ((bufferLength = inputStreamdb.read(buffer)) > 0
						&& downloading) {
					// writing buffer to file
					fileOutputdb.write(buffer, 0, bufferLength);
					// adding to total
					sizereaded += bufferLength;

					if (totalsize > 0) {
						// Example: a 3000-byte database and a 2000-byte zip give totalsize 5000,
						// so after 2500 bytes the bar shows 50.
						publishProgress((int) (sizereaded * 100 / totalsize));
					}

				}

				// A cancelled loop ends here; finally still closes the streams and disconnects.
				if (downloading == false) {
					fileOutputdb.close();
					download_successfull = false;
					return false;

				}

				// Integer division gives 1 only when all bytes arrived, e.g. 3000/3000; a short
				// read such as 2999/3000 gives 0 and fails. An unknown length skips the check.
				if (totalSizedb < 0 || sizereaded / totalSizedb == 1) {
					fileOutputdb.close();
					fileOutputzip = new FileOutputStream(filezip);
					try {
						inputStreamzip = urlConnectionzipfile.getInputStream();
					} catch (IOException e) {
						// If the zip stream cannot be opened, the download still counts as
						// successful, with only the database and no unzip step.
						download_successfull = true;
						zipfileFound = false;
						return false;
					}
					while ((bufferLength = inputStreamzip.read(buffer)) > 0
							&& downloading) {
						// writing buffer to file
						fileOutputzip.write(buffer, 0, bufferLength);
						// adding to total
						sizereaded += bufferLength;

						if (totalsize > 0) {
							publishProgress((int) (sizereaded * 100 / totalsize));
						}

					}
					if (downloading == false) {
						fileOutputzip.close();
						download_successfull = false;
						zipfileFound = false;
						return false;
					}
					// Compares the count for both files with their sum, e.g. 5000/5000 == 1.
					if (totalsize < 0 || sizereaded / totalsize == 1) {
						fileOutputzip.close();
						download_successfull = true;
						zipfileFound = true;
						return false;
					}

					// A short zip marks the whole download as failed.
					download_successfull = false;
					zipfileFound = false;
					return false;
				} else {
					download_successfull = false;
					return false;
				}
			}
		} catch (Exception e) {
			// Any error while copying leaves both flags false; the exception is swallowed and the
			// method ends at the final return.
			download_successfull = false;
			zipfileFound = false;
			
		} finally {
			// Runs after every return above, so the streams and both connections are released on
			// each path.
			fileOutputdb.close();
			inputStreamdb.close();
			if (fileOutputzip != null) {
				fileOutputzip.close();
			}
			if (inputStreamzip != null) {
				inputStreamzip.close();
			}
			urlConnectiondbfile.disconnect();
			urlConnectionzipfile.disconnect();
		}
		return false;

	}

	@Override
	protected String doInBackground(String... url) {
		try {
			download();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		progressDialogdowload = new ProgressDialog(mContext);
		progressDialogdowload.setTitle("Downloading...");
		progressDialogdowload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialogdowload
				.setMessage(Html
						.fromHtml("<br> <font color=#ecebeb size='2'> Please wait while download data.Do not turn off while downloading!  </font>"));
		// Back and outside touches do not close the dialog, so Cancel is the only way to stop from
		// it.
		progressDialogdowload.setCancelable(false);

		progressDialogdowload.setButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The flag is cleared before the folder is removed, so the background loop
						// stops at its next read.
						downloading = false;
						deleteFolder(folderName);
					}
				});

		progressDialogdowload.show();
	}

	@Override
	public void onProgressUpdate(Integer... changed) {
		progressDialogdowload.setProgress(changed[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialogdowload.dismiss();

		// The unzip task runs asynchronously, so updateOnDatabase below is called before
		// extraction finishes.
		if (this.zipfileFound == true) {
			UnzipFile uf = new UnzipFile(sample, parentActivity, zipName,
					folderName);
			uf.execute("");
		}

		if (this.download_successfull == true) {
			sample.updateOnDatabase();
		} else {
			sample.unsuccessdownload();
		}
	}

	/**
	 * Consumes every key; the back key also marks the download as unsuccessful.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			download_successfull = false;
		}
		return true;
	}

	/** Create new folder with name is folder provided **/
	public void createFolder(String folder) {
		File rootdirect = new File(folder);
		if (rootdirect.exists()) {
			rootdirect.delete();
		}
		rootdirect.mkdirs();
	}

	public void deleteFolder(String folder) {
		File rootdirect = new File(folder);
		this.deleteFolder(rootdirect);
	}

	/**
	 * Deletes the children before the directory itself, because File.delete fails on a non-empty
	 * directory.
	 */
	public void deleteFolder(File tempfile) {
		if (tempfile.isDirectory()) {
			for (File temp : tempfile.listFiles()) {
				this.deleteFolder(temp);
			}
		}
		tempfile.delete();
	}
}
