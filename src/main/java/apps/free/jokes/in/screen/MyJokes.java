/*
 * Shows the jokes of one category, read from a per-category database file whose path comes from
 * the "Id" and "Title" intent extras, and lets the user open a joke or delete several at once.
 * onStart reloads three parallel lists (ids, titles, contents) through updateUI; the list adapter,
 * the item click handler and the delete dialog all index those lists by the same position.
 * Deleting removes the rows through the database adapter, then the matching image files on
 * external storage, and updateUI then rebuilds the lists. A banner ad loads in onCreate, and a
 * one-shot timer posts to a handler that may show a popup or interstitial ad on the main thread.
 */
package apps.free.jokes.in.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apps.free.jokes.in.R;
import apps.free.jokes.in.adapters.JokesAdapter;
import apps.free.jokes.in.commons.CommonUtils;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.commons.Utils;
import apps.free.jokes.in.database.JokesDBAdapter;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for one joke category; the fields below the lifecycle methods hold the ad timer and its
 * handler, which onDestroy stops.
 */
public class MyJokes extends SampleActivity {

	// Debug tag, for logging
	static final String TAG = "Joke";

	// Does the user own the premium upgrade?
	boolean mIsOwned = false;

	static final int RC_REQUEST = 20003;

	Context context;

	/**
	 * These three lists are parallel: index i in each describes the same database row, so they
	 * must always be replaced or filled together.
	 */
	private List<String> listID = new ArrayList<String>();
	private List<String> listTitle = new ArrayList<String>();
	private List<String> listContent = new ArrayList<String>();

	private JokesAdapter jokesAdapter;
	private ListView list;
	private String dbPath;
	public String categoryTitle;
	public String categoryId;
	private Button btnDelete;

	// Comma-separated IDs of the jokes that may be viewed
	private String listAcceptedJokes = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jokes_screen);
		
		context = this;

		loadAd();
		
		// Must be created before the timer is scheduled, because the timer's handler calls
		// tryShowPopupAds, which uses this object.
		adsPopupCommon = new AdsPopupCommon(this);
		setTimerShowPopupAds();

		btnDelete = (Button) findViewById(R.id.jokes_screen_title_delete_button);
		// The launching intent must carry "Id" and "Title" extras; they name both the folder and
		// the database file.
		Bundle bd = getIntent().getExtras();

		categoryId = bd.getString("Id");
		categoryTitle = bd.getString("Title");
		// For example, Id "3" and Title "Funny" give "/Joke/India/Data/3/Funny.db".
		dbPath = "/Joke/India/Data/" + categoryId + "/" + categoryTitle + ".db";

		TextView title = (TextView) findViewById(R.id.jokes_screen_title_label);
		title.setText(categoryTitle);

			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(MyJokes.this);
					// With nothing loaded, only an information dialog with a Cancel button is
					// shown.
					if (listID == null || listID.isEmpty()) {
						builder.setTitle("Information").setMessage("There is no joke to delete.").setCancelable(false)
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										dialog.cancel();

									}
								});

						AlertDialog alert = builder.create();
						alert.show();

					} else {
						// Collects joke ids, not positions, in the order the user ticks them.
						final List<String> selectedIDs = new ArrayList<String>(listID.size());

						// The title array has the same order as listID because both are filled in
						// the same cursor loop, so a checked index maps straight to an id.
						CharSequence[] items = new CharSequence[listTitle.size()];

						items = listTitle.toArray(items);

						builder.setTitle("Select jokes to delete")
								.setCancelable(false)
								.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
										if (isChecked) {
											selectedIDs.add(listID.get(whichButton));
										} else if (selectedIDs.contains(listID.get(whichButton))) {
											// remove(Object) drops the first equal id string,
											// undoing an earlier tick.
											selectedIDs.remove(listID.get(whichButton));
										}
									}

								}).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Delete selected jokes

										
										deleteJokes(selectedIDs);
										// Success is reported only when something was selected and
										// storage is mounted, which is the same state deleteJokes
										// needs before it acts.
										if (selectedIDs.size() > 0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
											Toast toast = Toast.makeText(MyJokes.this, "Joke(s) deleted", 2000);

											toast.setGravity(Gravity.CENTER_VERTICAL, 0, 150);
											toast.show();
										} else {
											Toast toast = Toast.makeText(MyJokes.this, "No joke(s) deleted", 2000);

											toast.setGravity(Gravity.CENTER_VERTICAL, 0, 150);
											toast.show();
										}
										// show latest
										updateUI();
									}
								}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog subAlert = builder.create();

						subAlert.show();
					}

				}
			});
	}

	private void refreshUI() {
	}

	@Override
	public void onStart() {
		super.onStart();

		// Each session started here is ended in onStop, so starts and stops stay paired.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// updateUI must run first because getAcceptedJokes reads the listID it fills.
		updateUI();
		getAcceptedJokes();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}

	// update UI
	private void updateUI() {
		// --->Show jokes
		listID = new ArrayList<String>();
		listTitle = new ArrayList<String>();
		listContent = new ArrayList<String>();

		// A new adapter is opened for each reload and closed once the cursor has been read.
		JokesDBAdapter mDB = new JokesDBAdapter(this, dbPath);

		mDB.open();
		Cursor mCursor = mDB.getAllFields();
		// The count is checked before moveToFirst so an empty table leaves all three lists empty
		// and the list view shows nothing.
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			do {
				addLists(mCursor);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		mDB.close();
		jokesAdapter = new JokesAdapter(this, categoryId, listTitle);
		list = (ListView) findViewById(R.id.jokes_screen_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions of 10000 and above get the purchase prompt; lower positions open the
				// joke details.
				if (position >= 10000) {
					showAlert(getString(R.string.msg_buy_question));
				} else {
					Bundle bd = new Bundle();
					bd.putSerializable("Id", listID.get(position));
					bd.putSerializable("Title", listTitle.get(position));
					bd.putSerializable("Content", listContent.get(position));
					bd.putSerializable("CategoryID", categoryId);
					// Combines a fixed prefix with the joke id, for example id "42" gives "ID.42".
					bd.putSerializable("IdAndCategoryID", "ID." + listID.get(position));
					bd.putSerializable("pathdb", dbPath);
					// store accepted jokes into bundle
					bd.putSerializable("listAcceptedRecipes", listAcceptedJokes);
					Intent intent = new Intent(MyJokes.this, JokeDetails.class);
					intent.putExtras(bd);
					startActivity(intent);

				}
			}
		});

		list.setAdapter(jokesAdapter);

	}

	/**
	 * Shows a message with OK and Cancel; OK logs a "ClickBuy" analytics event with the app name,
	 * then calls BuyNow, whose body is empty here.
	 */
	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Jokes");
		builder.setIcon(R.drawable.information_icon);
		builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);

				FlurryAgent.onEvent("ClickBuy", parameters);

				BuyNow();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// For accepted jokes
	private void getAcceptedJokes() {
		// Only when more than 10000 jokes are loaded does it append the first 10000 ids, each
		// followed by a comma; for example "a,b," becomes "a,b" after the substring removes the
		// last comma. Otherwise the string is set to empty.
		if (listID.size() > 10000) {
			for (int i = 0; i < 10000; i++) {
				listAcceptedJokes += listID.get(i) + ",";
			}
			listAcceptedJokes = listAcceptedJokes.substring(0, listAcceptedJokes.length() - 1);
		} else {
			listAcceptedJokes = "";
		}
	}

	/**
	 * Reads cursor columns 0, 1 and 2 as id, title and content, and appends one entry to each
	 * parallel list; a title that is blank after trimming is shown as "No Title".
	 */
	public void addLists(Cursor cursor) {
		listID.add(cursor.getString(0));
		if ("".equals(cursor.getString(1).trim()))
			listTitle.add("No Title");
		else
			listTitle.add(cursor.getString(1));
		listContent.add(cursor.getString(2));
	}

	// delete jokes
	public void deleteJokes(List<String> listToDelete) {
		// If external storage is not mounted, it returns at once, so the database rows are left in
		// place as well as the files.
		String SDcardState = Environment.getExternalStorageState();
		// Get SD card path
		if (!(Environment.MEDIA_MOUNTED.equals(SDcardState))) {
			return;
		}
		String SDcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		// Rows are removed first, and the database is closed before the image files are deleted.
		JokesDBAdapter mDB = new JokesDBAdapter(this, dbPath);
		mDB.open();
		mDB.deleteJokes(listToDelete);

		// db close
		mDB.close();
		// delete thumbnail and image
		for (String id : listToDelete) {
			// For example, id "42" in category "3" gives "<storage
			// root>/Joke/India/Data/3/_42.jpg".
			String thumbnailPath = SDcardPath + "/Joke/India/Data" + "/" + categoryId + "/_" + id + ".jpg";
			File fileOrDirectory = new File(thumbnailPath);

			Utils.deleteRecursive(fileOrDirectory);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancelling the timer stops the pending ad task from posting to a finished activity; any
	 * exception during cleanup is logged so super.onDestroy still runs.
	 */
	public void onDestroy() {
		try {
			timer.cancel();
			listID = null;
			listTitle = null;
			listContent = null;

			jokesAdapter = null;
			list.setAdapter(null);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

		super.onDestroy();
	}
	
	private AdsPopupCommon adsPopupCommon;
	private Timer timer = new Timer();
	/**
	 * Created as a field while the activity is being built, so its messages are handled on the
	 * main thread; message 1 comes from the timer.
	 */
	Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				
				// When isAppDisable is set, an interstitial ad is tried instead of the popup.
				if (!AdsPopupCommon.isAppDisable) {
					tryShowPopupAds();

				} else {
					AdsPopupCommon.tryShowInterstitialAd();
				}
			}
		}

	};
	
	@Override
	protected void onResume() {
		super.onResume();

		// Each flag is cleared before acting, so one return to this screen triggers at most one ad
		// attempt.
		if (AdsPopupCommon.isExitFromBrowser) {
			AdsPopupCommon.isExitFromBrowser = false;

			Log.d("popupads", "tryShowPopupAds");
			
			if (!AdsPopupCommon.isAppDisable) {
				tryShowPopupAds();
			} else {
				AdsPopupCommon.tryShowInterstitialAd();
			}
			
		} else if (AdsPopupCommon.isExitFromFavoriteDetail) {

			AdsPopupCommon.isExitFromFavoriteDetail = false;

			Log.d("popupads", "tryShowPopupAds");
			
			if (!AdsPopupCommon.isAppDisable) {
				tryShowPopupAds();
			} else {
				AdsPopupCommon.tryShowInterstitialAd();
			}
		}
	}
	
	private void setTimerShowPopupAds() {
		// Runs once, 2000 ms later, on the timer's own thread; posting to timerHandler moves the
		// ad work back onto the main thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timerHandler.sendEmptyMessage(1);
			}
		}, 2000L);
	}
	
	private void tryShowPopupAds() {
		// Needs a network connection and a COUNT_SECONDS value above 300.
		if (new CommonUtils(this).isOnline() && AdsPopupCommon.COUNT_SECONDS > 300L) {
			// When isAdsExistOnDB is true, it advances to the next ad object and shows only if
			// that check then returns false.
			if (!adsPopupCommon.isAdsExistOnDB()) {
				adsPopupCommon.showPopupAds();
			} else {
				adsPopupCommon.getNextAdsPopupObj();
				if (!adsPopupCommon.isAdsExistOnDB()) {
					adsPopupCommon.showPopupAds();
				}
			}

		}
	}

	
	/**
	 * Logs load, open, close and leave-app events with the app and store names as analytics
	 * events; a failed load is only logged.
	 */
	private void loadAd(){
		AdView adView = (AdView)findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				Log.d(TAG, "onReceiveAd");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				
				FlurryAgent.onEvent("onReceiveAd", parameters);
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d(TAG, "onFailedToReceiveAd");
			}
			
			@Override
			public void onAdOpened() {
				Log.d(TAG, "onPresentScreen");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				
				FlurryAgent.onEvent("onPresentScreen", parameters);
			}
			
			@Override
			public void onAdClosed() {
				Log.d(TAG, "onDismissScreen");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				
				FlurryAgent.onEvent("onDismissScreen", parameters);
			}
			
			@Override
			public void onAdLeftApplication() {
				Log.d(TAG, "onLeaveApplication");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				
				FlurryAgent.onEvent("onLeaveApplication", parameters);
			}
		});
		
		// Registers emulators as test devices for this request.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR)       // All emulators
		.build();

		adView.loadAd(adRequest);		
	}
	
	// for Billing
	private void BuyNow() {
		
	}

	
	/**
	 * Writes the single byte 1 to a private file to record the unlock; write errors are ignored.
	 */
	private void doUnlock() {
		try {
			FileOutputStream fos = openFileOutput("joke_buy_status_template", MODE_PRIVATE);
			fos.write(1);
			fos.close();
		} catch (FileNotFoundException e1) {
		} catch (IOException e) {
		}
	}

	@SuppressWarnings("unused")
	private boolean isUnlocked() {
		int status = -1;
		try {
			FileInputStream fis = openFileInput("joke_buy_status_template");
			status = fis.read();
			fis.close();
		} catch (FileNotFoundException e1) {
			try {
				FileOutputStream fos = openFileOutput("joke_buy_status_template", MODE_PRIVATE);
				fos.write(0);
				fos.close();
				status = 0;
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}

		} catch (IOException e) {

		}
		if (status == 1) {
			Log.d(TAG, "Be unlocked. Status saved on the device");
			return true;
		} else if (mIsOwned) {
			Log.d(TAG, "Be bought. Because of reinstalling app, Status do not save on the device");
			doUnlock();
			return true;
		}
		return false;
	}	
	
	/**
	 * Empty, so results from activities started for a result are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

}
