/*
 * Shows a grid of joke categories from an XML feed and opens the Description screen for the tapped
 * cell. showParserXML shows a progress dialog and downloads and parses the feed on a worker thread
 * into eight parallel lists, then reports through hRefresh: FINISH hands the prepared
 * BrowserAdapter to the grid, and FAILURE offers a retry. onDestroy nulls the lists, and hRefresh
 * checks for that before touching the UI. A banner ad logs Flurry events, and popup or
 * interstitial ads are tried two seconds after creation and when the user returns from certain
 * screens, based on static flags in AdsPopupCommon.
 */
package apps.free.jokes.in.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.adapters.BrowserAdapter;
import apps.free.jokes.in.commons.CommonUtils;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;
import apps.free.jokes.in.parser.AllCategoryParser;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Runs as a child screen: the back key is handed to the parent activity instead of finishing this
 * one.
 */
public class Browser extends Activity {

	private GridView myGridView;
	/**
	 * Created by each showParserXML call and dismissed by updateInterface, the retry dialog
	 * buttons or onDestroy.
	 */
	private ProgressDialog pd;
	/**
	 * The messages of hRefresh: FAILURE shows the retry dialog, FINISH fills the grid.
	 */
	public final int FINISH = 1, FAILURE = 0;
	/**
	 * Built on the worker thread in ParserXML and read on the UI thread only after the FINISH
	 * message.
	 */
	private BrowserAdapter adapter;
	/**
	 * The eight lists are parallel: index i of each describes the same category, in feed order.
	 * The adapter and the click listener both rely on that shared indexing.
	 */
	private List<String> listId = new ArrayList<String>();
	private List<String> listTitle = new ArrayList<String>();
	private List<String> listThumbnail = new ArrayList<String>();
	private List<String> listDescription = new ArrayList<String>();
	private List<String> listRating = new ArrayList<String>();
	private List<String> listImagePath = new ArrayList<String>();
	private List<String> listDataPath = new ArrayList<String>();
	private List<String> listNumberMonAn = new ArrayList<String>();
	private AdsPopupCommon adsPopupCommon;
	@Override
	public void onBackPressed() {
		Log.e("DevUser", "Call back at Browser");
		this.getParent().onBackPressed();
	}
	/* google in app billing */

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 20002;
	// Does the user have the premium upgrade?
	boolean mIsOwned = false;

	static final String TAG = "Joke";

	private void BuyNow() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * context and adsPopupCommon are set before the timer is scheduled, because its task calls
	 * tryShowPopupAds, which uses both. Loading of the feed starts last, after the grid and its
	 * listener exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categoryscreen);
		context = this;
		adsPopupCommon = new AdsPopupCommon(this);
		setTimerShowPopupAds();
		myGridView = (GridView) findViewById(R.id.categoryscreen_gridview);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position indexes the same lists the adapter was built from, so each cell's extras
			// match its row; for example, tapping position 2 sends element 2 of every list.
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent nextActivity = new Intent(Browser.this, Description.class);
				Bundle bd = new Bundle();
				Log.v("Messages", listDescription.get(position));
				bd.putSerializable("Id", listId.get(position));
				bd.putSerializable("Title", listTitle.get(position));
				bd.putSerializable("Description", listDescription.get(position));
				bd.putSerializable("Thumbnail", listThumbnail.get(position));
				bd.putSerializable("Rating", listRating.get(position));
				bd.putSerializable("NumberMonAn", listNumberMonAn.get(position));
				bd.putSerializable("DataPath", listDataPath.get(position));
				bd.putSerializable("ImagesPath", listImagePath.get(position));
				bd.putSerializable("FROM_ACTIVITY", "Browser");
				nextActivity.putExtras(bd);
				startActivity(nextActivity);
			}
		});
		loadAd();
		showParserXML();
	}

	/**
	 * Mode 0 is private and overwrites the file, so it ends up holding the single byte 1. Write
	 * failures are swallowed, so the unlock is simply not stored.
	 */
	private void doUnlock() {
		try {
			FileOutputStream fos = openFileOutput("joke_buy_status_template", 0);
			fos.write(1);
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Status is the file's first byte: 1 means unlocked. A missing file is created with 0. I/O
	 * failures give -1, and so does an empty file, because read() then returns -1. When the stored
	 * byte is not 1 but mIsOwned is true, the unlock is written back so later calls succeed from
	 * the file alone.
	 */
	private boolean isUnlocked() {
		int status;
		try {
			FileInputStream fis = openFileInput("joke_buy_status_template");
			status = fis.read();
			fis.close();
		} catch (FileNotFoundException e) {
			try {
				FileOutputStream fos = openFileOutput("joke_buy_status_template", 0);
				fos.write(0);
				fos.close();
				status = 0;
			} catch (FileNotFoundException e1) {
				status = -1;
			} catch (IOException e1) {
				status = -1;
			}
		} catch (IOException e) {
			status = -1;
		}
		if (status == 1) {
			Log.d(TAG, "Be unlocked. Status saved on the device");
			return true;
		} else if (mIsOwned) {
			Log.d(TAG, "Be bought. Because of reinstalling app, Status do not save on the device");
			doUnlock();
			return true;
		} else
			return false;
	}

	private void refreshUI() {
	}

	/**
	 * Returns null when the string is not a well-formed URL; the exception is only printed.
	 */
	public URL getUrl(String surl) {
		URL temp = null;
		try {
			temp = new URL(surl);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * The dialog is indeterminate and takes no title. Each call starts a new thread and a new
	 * dialog.
	 */
	public void showParserXML() {
		pd = ProgressDialog.show(this, "", "Please wait ...", true);
		Thread parserThread = new Thread() {
			public void run() {
				// ParserConfigurationException, SAXException and other IOExceptions send FAILURE
				// and end the thread; otherwise FINISH is sent.
				try {
					ParserXML();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					hRefresh.sendEmptyMessage(FAILURE);
					return;
				} catch (SAXException e) {
					e.printStackTrace();
					hRefresh.sendEmptyMessage(FAILURE);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					hRefresh.sendEmptyMessage(FAILURE);
					return;
				}
				hRefresh.sendEmptyMessage(FINISH);
				try {
					finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		parserThread.start();
	}

	public void ParserXML() throws IOException, ParserConfigurationException, SAXException {
		// Runs on the worker thread. A failure here or in parse throws before addAll, so the lists
		// stay unchanged for a retry. It fills the lists found here, as onDestroy may clear the
		// fields while the feed downloads.
		List<String> listId = this.listId, listTitle = this.listTitle, listThumbnail = this.listThumbnail,
				listDescription = this.listDescription, listRating = this.listRating,
				listNumberMonAn = this.listNumberMonAn, listImagePath = this.listImagePath,
				listDataPath = this.listDataPath;
		// Blocking network read, so this must stay off the UI thread.
		InputStream inputStream = getUrl(ConstStrings.ALL_CATEGORY_URL).openStream();
		// The bytes are decoded as UTF-8 by the reader itself. setEncoding only records the same
		// charset on the source.
		Reader reader = new InputStreamReader(inputStream, "UTF-8");
		InputSource inputSource = new InputSource(reader);
		inputSource.setEncoding("UTF-8");
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Do not resolve external entities from the downloaded XML
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		SAXParser saxParser = spf.newSAXParser();
		AllCategoryParser myXMLHandler = new AllCategoryParser();
		try {
			saxParser.parse(inputSource, myXMLHandler);
		} finally {
			reader.close();
		}

		// addAll appends to the existing lists rather than replacing them, so they grow with each
		// successful run.
		listId.addAll(myXMLHandler.ListId);
		listTitle.addAll(myXMLHandler.ListTitle);
		listThumbnail.addAll(myXMLHandler.ListThumbnail);
		listDescription.addAll(myXMLHandler.ListDescription);
		listRating.addAll(myXMLHandler.ListRating);
		listNumberMonAn.addAll(myXMLHandler.ListNumberMonAn);
		listImagePath.addAll(myXMLHandler.ListImagePath);
		listDataPath.addAll(myXMLHandler.ListDataPath);
		// The adapter wraps the same list objects, not copies, so grid positions line up with the
		// indexes used in the click listener.
		adapter = new BrowserAdapter(this, listTitle, listThumbnail, listNumberMonAn, listRating);
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread even though the worker thread sends the messages.
	 */
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The screen is gone (onDestroy cleared the lists): nothing to show.
			if (listId == null)
				return;
			switch (msg.what) {
			case FAILURE:
				showServerNotResponse();
				break;
			case FINISH:
				updateInterface();
				break;
			}
		}
	};

	/**
	 * Called only from hRefresh after FINISH, when adapter has been assigned.
	 */
	public void updateInterface() {
		pd.dismiss();
		myGridView.setAdapter(adapter);
	}

	/**
	 * The dialog cannot be dismissed with the back key. Retry starts a full new download with its
	 * own progress dialog, and Cancel leaves the grid empty.
	 */
	public void showServerNotResponse() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Information");// Set Title
		builder.setIcon(R.drawable.indicator_input_error);
		builder.setMessage("Server does not response.")
				.setCancelable(false)
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (pd.isShowing())
							pd.dismiss();
						Browser.this.showParserXML();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (pd.isShowing())
							pd.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Cancelling the timer stops the pending popup-ad task, and nulling listId tells hRefresh to
	 * ignore late results. The try block ensures super.onDestroy runs even if a step fails.
	 */
	@Override
	public void onDestroy() {
		try {
			Log.v("Messages", "Destroy");
			timer.cancel();
			listId = null;
			listTitle = null;
			listThumbnail = null;
			listDescription = null;
			listRating = null;
			listImagePath = null;
			listDataPath = null;
			listNumberMonAn = null;
			Log.d(TAG, "Destroying helper.");
			if (pd != null && pd.isShowing())
				pd.dismiss();
			adapter = null;
			myGridView.setAdapter(null);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * The OK button records a ClickBuy event with the app name before calling BuyNow.
	 */
	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Jokes");
		builder.setIcon(R.drawable.information_icon);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Map<String, String> parameters = new HashMap<String, String>();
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

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with onEndSession in onStop, so each visible period is one Flurry session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		refreshUI();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each flag is cleared before the ad attempt, so one return triggers one attempt. If both
		// flags are set, only the browser flag is consumed now, and the favorite-detail flag waits
		// for the next resume.
		if(AdsPopupCommon.isExitFromBrowser==true){
			AdsPopupCommon.isExitFromBrowser=false;
			Log.d("popupads", "tryShowPopupAds");
			if(AdsPopupCommon.isAppDisable==false)
				tryShowPopupAds();
			else
				AdsPopupCommon.tryShowInterstitialAd();
		}else if(AdsPopupCommon.isExitFromFavoriteDetail==true){
			AdsPopupCommon.isExitFromFavoriteDetail=false;
			Log.d("popupads", "tryShowPopupAds");
			if(AdsPopupCommon.isAppDisable==false)
				tryShowPopupAds();
			else
				AdsPopupCommon.tryShowInterstitialAd();
		}
	}
	Context context;
	/**
	 * Timer tasks run on the timer's own thread, so they post message 1 here to show ads on the UI
	 * thread.
	 */
	Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (AdsPopupCommon.isAppDisable == false)
					tryShowPopupAds();
				else
					AdsPopupCommon.tryShowInterstitialAd();
				break;
			}
			}
		}

	};
	private Timer timer = new Timer();

	/**
	 * A one-shot task that fires 2000 ms after onCreate.
	 */
	private void setTimerShowPopupAds() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(1);
			}
		}, 2000);
	}

	/**
	 * Nothing happens unless the device is online and AdsPopupCommon.COUNT_SECONDS is above 300.
	 * The popup is shown when isAdsExistOnDB reports false. Otherwise the next popup entry is
	 * fetched and the check repeats once, falling back to an interstitial.
	 */
	private void tryShowPopupAds() {
		if (new CommonUtils(context).isOnline()
				&& AdsPopupCommon.COUNT_SECONDS > 300) {
			if (adsPopupCommon.isAdsExistOnDB() == false)
				adsPopupCommon.showPopupAds();
			else {
				adsPopupCommon.getNextAdsPopupObj();
				if (adsPopupCommon.isAdsExistOnDB() == false)
					adsPopupCommon.showPopupAds();
				else
					AdsPopupCommon.tryShowInterstitialAd();
			}
		}
	}
	/**
	 * Loaded, opened, closed and left-application events are sent to Flurry with the app and store
	 * names. Load failures are only logged. The request marks the emulator as a test device.
	 */
	private void loadAd() {
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				Log.d("Joke", "onReceiveAd");
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onReceiveAd", parameters);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d("Joke", "onFailedToReceiveAd");
			}

			@Override
			public void onAdOpened() {
				Log.d("Joke", "onPresentScreen");
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onPresentScreen", parameters);
			}

			@Override
			public void onAdClosed() {
				Log.d("Joke", "onDismissScreen");
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onDismissScreen", parameters);
			}

			@Override
			public void onAdLeftApplication() {
				Log.d("Joke", "onLeaveApplication");
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onLeaveApplication", parameters);
			}
		});
		// Ad Request for the ad banner. Test on emulator.

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR).build();

		// Start loading the ad.
		adView.loadAd(adRequest);
	}
}
