/*
 * Shows one joke category whose data arrives in the launching intent's extras: its title, joke
 * count, HTML description, star rating and thumbnail. From here the user can download the category
 * or, when opened from "MyCategory", read and post comments. onCreate copies the extras into
 * string fields that later drive the labels, the thumbnail, the download and the database row.
 * onStart checks the local database to grey out the download button, and updateOnDatabase writes
 * the row and then re-runs onStart. A one-shot Timer and onResume both lead into tryShowPopupAds,
 * which chooses between a popup ad and an interstitial.
 */
package apps.free.jokes.in.screen;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.commons.CommonUtils;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.commons.ImageLoader;
import apps.free.jokes.in.commons.Utils;
import apps.free.jokes.in.database.CategoryDBAdapter;
import apps.free.jokes.in.download.DownLoadAllFile;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Description extends SampleActivity implements View.OnClickListener {
	static final String TAG = "Joke";
	/**
	 * Defaults used when an extra is not read; in "MyCategory" mode rating stays "0", so setValue
	 * falls to the sao0 case.
	 */
	private String id = "";
	private String title = "";
	private String thumbnail = "";
	private String description = "";
	private String imagePath = "";
	private String dataPath = "";
	private String numberJokes = "";
	private String rating = "0";
	private TextView tvTitle;
	private TextView tvJokesNumber;
	private TextView tvDescription;
	private Button btnDownload;
	private Button btnAddComment;
	private RelativeLayout viewComment;
	private DownLoadAllFile df;
	private Activity context;
	private ImageLoader imageLoader;
	private String fromActivity;

	private ImageView imRating;
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there even though the Timer posts from its own thread.
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 1 is the only message sent, and only by setTimerShowPopupAds.
			if (msg.what == 1) {
				// Show popup ads
				if (!AdsPopupCommon.isAppDisable) {
					tryShowPopupAds();
				} else {
					AdsPopupCommon.tryShowInterstitialAd();
				}
			}
		};
	};
	/**
	 * Cancelled in onDestroy so a task still pending, within its first 2000 ms, cannot post to a
	 * finished activity.
	 */
	private Timer timer = new Timer();
	private AdsPopupCommon adsPopupCommon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.descriptionscreen);
		context = this;
		adsPopupCommon = new AdsPopupCommon(Description.this);
		// Scheduled before any view lookup; the popup attempt happens about 2 seconds later
		// through timerHandler.
		setTimerShowPopupAds();

		loadAd();

		tvTitle = (TextView) findViewById(R.id.descriptionscreen_title);
		tvJokesNumber = (TextView) findViewById(R.id.descriptionscreen_jokes);
		tvDescription = (TextView) findViewById(R.id.descriptionscreen_description);
		imRating = (ImageView) findViewById(R.id.descriptionscreen_rating);
		btnDownload = (Button) findViewById(R.id.descriptionscreen_download_button);
		viewComment = (RelativeLayout) findViewById(R.id.description_screen_footer_layout);
		btnAddComment = (Button) findViewById(R.id.description_screen_title_addcomment_button);

		Bundle bd = getIntent().getExtras();

		// FROM_ACTIVITY must be present, otherwise the equals call below throws
		// NullPointerException.
		fromActivity = bd.getString("FROM_ACTIVITY");
		// The "MyCategory" branch skips DataPath, ImagesPath and Rating; the download button is
		// hidden in that mode, so the empty paths are never passed to a download.
		if (fromActivity.equals("MyCategory")) {
			id = (String) bd.getSerializable("Id");
			title = (String) bd.getSerializable("Title");
			thumbnail = (String) bd.getSerializable("Thumbnail");
			description = (String) bd.getSerializable("Description");
			numberJokes = bd.getString("NumberMonAn");
		} else {
			id = (String) bd.getSerializable("Id");
			title = (String) bd.getSerializable("Title");
			thumbnail = (String) bd.getSerializable("Thumbnail");
			description = (String) bd.getSerializable("Description");
			numberJokes = bd.getString("NumberMonAn");
			dataPath = (String) bd.getSerializable("DataPath");
			imagePath = (String) bd.getSerializable("ImagesPath");
			rating = (String) bd.getSerializable("Rating");
		}
		btnDownload.setOnClickListener(this);
		// The footer opens ViewComments with the same id in both modes.
		viewComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Description.this, ViewComments.class);
				Bundle bd = new Bundle();
				bd.putSerializable("Id", id);
				intent.putExtras(bd);
				startActivity(intent);

			}
		});
		if (fromActivity.equals("MyCategory")) {
			imRating.setVisibility(View.GONE);
			btnDownload.setVisibility(View.GONE);
			btnAddComment.setVisibility(View.VISIBLE);
			btnAddComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent nextIntent = new Intent(Description.this,
							PostComment.class);
					Bundle bs = new Bundle();
					bs.putSerializable("Id", id);
					nextIntent.putExtras(bs);
					startActivity(nextIntent);

				}
			});
		} else {
			btnAddComment.setVisibility(View.GONE);
		}
		// imageLoader must exist before setThumbnail runs, because setThumbnail dereferences it.
		setValue();
		imageLoader = new ImageLoader(this);
		setThumbnail(thumbnail);

	}

	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// id must parse as an integer or NumberFormatException is thrown; only the button
		// background changes here, and onClick repeats the check before downloading.
		if (isDownloaded(Integer.parseInt(id))) {
			btnDownload
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_getsample_disable));
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Looks up the current id field and returns true when at least one row matches, closing both
	 * the adapter and the cursor on either path.
	 */
	public boolean isDownloaded(int ID) {
		boolean flag = false;
		CategoryDBAdapter mDB = new CategoryDBAdapter(this);
		mDB.open();
		Cursor mCursor = mDB.getJokeByID(id);
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			flag = true;
			mDB.close();
		} else {
			flag = false;
			mDB.close();
		}
		mCursor.close();
		return flag;
	}

	public void setValue() {
		tvTitle.setText(title);
		// For example, a count of "12" shows as "12 jokes".
		tvJokesNumber.setText(numberJokes + " jokes");
		tvDescription.setText(Html.fromHtml(description));
		// Ratings 1 to 5 pick sao1 to sao5; 0 or any other number picks sao0, while non-numeric
		// text throws.
		switch (Integer.parseInt(rating)) {
		case 1:
			imRating.setBackgroundResource(R.drawable.sao1);
			break;
		case 2:
			imRating.setBackgroundResource(R.drawable.sao2);
			break;
		case 3:
			imRating.setBackgroundResource(R.drawable.sao3);
			break;
		case 4:
			imRating.setBackgroundResource(R.drawable.sao4);
			break;
		case 5:
			imRating.setBackgroundResource(R.drawable.sao5);
			break;
		default:
			imRating.setBackgroundResource(R.drawable.sao0);
			break;
		}

	}

	public void setThumbnail(String url) {
		ImageView imagethumbnail = (ImageView) findViewById(R.id.descriptionscreen_thumbnail);
		imagethumbnail.setImageBitmap(imageLoader.getBitmap(url));
	}

	public void saveThumbnail() {
		// Builds external-storage/Joke/India/Data/<id>/, e.g. id 7 gives ".../Joke/India/Data/7/".
		String folderPath = Environment.getExternalStorageDirectory()
				.toString()
				+ "/Joke/India/Data"
				+ "/"
				+ id
				+ "/";

		imageLoader = new ImageLoader(this);
		Bitmap bm = imageLoader.getBitmap(thumbnail);

		// Nothing is written when the loader returns no bitmap.
		if (bm != null) {
			Utils.saveThumbnail(folderPath, ConstStrings.THUMBNAIL_PIC, bm);
		}

	}

	@Override
	public void updateOnDatabase() {
		CategoryDBAdapter mDB = new CategoryDBAdapter(this);
		mDB.open();
		mDB.createJoke(Integer.parseInt(id), title, numberJokes, thumbnail,
				description);
		mDB.close();
		onStart();
	}

	private void doDownload() {
		// The thumbnail is saved first, on the calling thread, before the file download is started
		// with execute.
		saveThumbnail();
		df = new DownLoadAllFile(this, context, dataPath, imagePath, title,
				title, id);
		df.execute(new String[] { "" });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.descriptionscreen_download_button:
			// The database check stops a second download once the row exists.
			if (!isDownloaded(Integer.parseInt(id))) {

				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				FlurryAgent.onEvent("DownloadCategory",
						parameters);

				doDownload();
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// Cancelling the timer drops any pending popup attempt, and the empty catch lets
		// super.onDestroy run whatever happens.
		try {
			Log.v("Messages", "Destroy");
			timer.cancel();
			imageLoader = null;
			tvTitle = null;
			tvJokesNumber = null;
			tvDescription = null;
			btnDownload = null;
			df = null;
			context = null;
		} catch (Exception ex) {

		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, yet the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flags are static and cleared before use, so each return triggers one attempt; the
		// browser flag is checked first, and if both are set the favorite flag waits for the next
		// resume.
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
		// One-shot task with a 2000 ms delay and no repeat period.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(1);
			}
		}, 2000);
	}

	private void tryShowPopupAds() {
		CommonUtils commonUtils = new CommonUtils(Description.this);
		// Does nothing unless the device is online and AdsPopupCommon.COUNT_SECONDS exceeds 300.
		if (commonUtils.isOnline()
				&& AdsPopupCommon.COUNT_SECONDS > 300L) {
			// A popup is shown when isAdsExistOnDB is false; otherwise the next popup object is
			// fetched and tested again, and if it still reports true the interstitial is tried
			// instead.
			if (!adsPopupCommon.isAdsExistOnDB()) {
				adsPopupCommon.showPopupAds();
			} else {
				adsPopupCommon.getNextAdsPopupObj();
				if (!adsPopupCommon.isAdsExistOnDB()) {
					adsPopupCommon.showPopupAds();
				} else {

					AdsPopupCommon.tryShowInterstitialAd();
				}
			}
		}
	}

	// Create the ad and register a listener to receive state change
	// notifications
	private void loadAd() {
		AdView adView = (AdView) this.findViewById(R.id.adView);
		// Loaded, opened, closed and left-application events go to Flurry with the app and store
		// names, while a failed load is only logged.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d(TAG, "onReceiveAd");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onReceiveAd",
						parameters);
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
				FlurryAgent.onEvent("onPresentScreen",
						parameters);
			}

			@Override
			public void onAdClosed() {
				Log.d(TAG, "onDismissScreen");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onDismissScreen",
						parameters);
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

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(
						com.google.ads.AdRequest.TEST_EMULATOR)
				.build();
		adView.loadAd(adRequest);
	}

}
