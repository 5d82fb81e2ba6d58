package apps.free.jokes.in.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;

import apps.free.jokes.in.screen.SampleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the downloaded zip into its folder and then refreshes the screen.
 */
public class UnzipFile extends AsyncTask<String, Integer, String> {
	private String namezip = "";
	private String namefolder = "";
	private ProgressDialog progressDialogDownload;
	private boolean unzipping = true;

	SampleActivity sample;
	public UnzipFile(SampleActivity _sample, Activity _activity_parent,
			String _namezip, String _namefolder) {
		sample = _sample;
		namefolder = _namefolder;
		Log.v("D1",namefolder);
		namezip = _namezip;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			this.doUnZip(namezip);
		} catch (IOException e) {
			e.printStackTrace();
			return e.toString();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		progressDialogDownload  = new ProgressDialog(sample);
		progressDialogDownload.setTitle("UnZip");
		progressDialogDownload
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialogDownload
				.setMessage(Html
						.fromHtml("<br> <font color=#ecebeb size='2'> Please wait while Unzip data.Do not turn off while Unzip!  </font>"));
		progressDialogDownload.setCancelable(false);

		// The listener is empty, so clicking only closes the dialog while extraction keeps
		// running.
		progressDialogDownload.setButton("Hide",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		progressDialogDownload.show();
	}

	@Override
	public void onProgressUpdate(Integer... changed) {
		progressDialogDownload.setProgress(changed[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialogDownload.dismiss();
		// A result is the error that stopped the extraction.
		if (result == null) {
			sample.updateScreen();
		} else {
			sample.unsuccessdownload();
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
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

	/**
	 * For "a/b/c" this returns "a/b". A path with no '/' makes substring(0, -1) throw.
	 */
	public String getparentfolder(String folder) {
		int index = folder.lastIndexOf('/');
		return folder.substring(0, index);
	}

	/**
	 * For "a/b/c" this returns "c". A path with no '/' is returned whole.
	 */
	public String getnamefile(String folder) {
		int index = folder.lastIndexOf('/');
		return folder.substring(index + 1, folder.length());
	}

	/**
	 * Processes entries in zip order. Directory entries and entries outside the folder are skipped
	 * but still counted for progress; a file's folders are made when it is written.
	 */
	public void doUnZip(String path) throws IOException {
		/** Starting unzip file **/
		ZipFile zf = new ZipFile(path);
		try {
			int numberofzip = zf.size();
			Enumeration<?> e = zf.entries();
			int filereaded = 0;
			while (e.hasMoreElements() && unzipping) {
				ZipEntry ze = (ZipEntry) e.nextElement();

				// Get the name of the file in the zip.
				String name = ze.getName();

				// If the file is not a directory then Create the File in byte as
				// received from the ZipEnetry
				// Unzip and write the bytes to the file
				if (ze.isDirectory() != true && isInsideFolder(name)) {
					Log.v("URL", namefolder + "/" + name);
					new File(namefolder + "/" + name).getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(namefolder + "/"
							+ name);
					InputStream is = zf.getInputStream(ze);
					try {
						byte[] buf = new byte[1024];
						int len;
						while ((len = is.read(buf)) > 0) {
							fos.write(buf, 0, len);
						}
					} finally {
						fos.close();
						is.close();
					}
				}
				filereaded++;
				// With 4 entries the bar reads 25, 50, 75 and 100. An empty zip never enters the loop,
				// so there is no division by zero.
				publishProgress(filereaded * 100 / numberofzip);
			}
		} finally {
			zf.close();
		}
	}

	/** Keeps zip entries from being written outside the target folder **/
	private boolean isInsideFolder(String entryName) throws IOException {
		// The trailing separator stops a sibling such as "Data2" from matching "Data". Canonical
		// paths resolve "..".
		String folderPath = new File(namefolder).getCanonicalPath() + File.separator;
		return new File(namefolder + "/" + entryName).getCanonicalPath()
				.startsWith(folderPath);
	}

	public void deleteFolder(String folder) {

		File rootdirect = new File(folder);
		this.deleteFolder(rootdirect);
	}

	public void deleteFolder(File tempfile) {
		if (tempfile.isDirectory()) {
			for (File temp : tempfile.listFiles()) {
				this.deleteFolder(temp);
			}
		}
		tempfile.delete();
	}

}
