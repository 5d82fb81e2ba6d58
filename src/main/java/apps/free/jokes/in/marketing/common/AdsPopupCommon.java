package apps.free.jokes.in.marketing.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.commons.ImageLoader;
import apps.free.jokes.in.parser.MoreAppsParser;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * The app's own popup ads: the apps of the ad system's GetApps feed, kept in the app's database
 * with a flag telling whether each was shown. The current ad is shared by all instances, so the
 * one HomeScreen picks with getCommon is the one the other screens check and show.
 */
public class AdsPopupCommon {

	private static final String GET_APPS_URL = "http://adserver.example/WebServices/adSystem.asmx/GetApps?idLanguage=1&idMarket=6&user=YOUR_USER&pass=YOUR_PASSWORD&from=1&to=10";
	private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	/** Seconds since the last popup, counted while setupShowPopupAds' timer runs. */
	public static volatile long COUNT_SECONDS = 0;

	public static boolean isAppDisable = false;
	public static boolean isExitFromBrowser = false;
	public static boolean isExitFromFavoriteDetail = false;
	public static boolean isExitFromHomeActivity = false;

	public static CommonTabActivity activityHome;
	public static Activity interstitialAdActivity;

	private static Timer timerCountSeconds;
	private static InterstitialAd interstitialAd;

	// The current ad: id, app name, thumbnail, screenShotUrl, store URL; null when none.
	private static volatile String[] currentAds;
	private static int currentIndex = 0;

	private static final String TABLE = "ads";
	private static final String[] COLUMNS = { "id", "app_name", "thumbnail",
			"screenshot_url", "url_app_store" };

	private Activity activity;
	private AdsDBHelper dbHelper;

	private static class AdsDBHelper extends SQLiteOpenHelper {

		AdsDBHelper(Context context) {
			super(context, "ads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, app_name TEXT, "
					+ "thumbnail TEXT, screenshot_url TEXT, url_app_store TEXT, shown INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	public AdsPopupCommon(Activity activity) {
		this.activity = activity;
		dbHelper = new AdsDBHelper(activity.getApplicationContext());
	}

	/**
	 * Fetches the ad list on a worker thread and keeps the new ads (an ad already kept keeps its
	 * shown flag). When no ad was current, the one at the current index is taken once stored.
	 */
	public void doRequestAds() {
		new Thread() {
			public void run() {
				try {
					Reader reader = new InputStreamReader(new URL(GET_APPS_URL).openStream(), "UTF-8");
					InputSource inputSource = new InputSource(reader);
					inputSource.setEncoding("UTF-8");

					MoreAppsParser myXMLHandler = new MoreAppsParser();
					SAXParserFactory.newInstance().newSAXParser().parse(inputSource, myXMLHandler);
					reader.close();

					List<String> listIdApp = myXMLHandler.getListIdApp();
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					for (int i = 0; i < listIdApp.size(); i++) {
						db.execSQL("INSERT OR IGNORE INTO " + TABLE
								+ " (id, app_name, thumbnail, screenshot_url, url_app_store, shown)"
								+ " VALUES (?, ?, ?, ?, ?, 0)", new Object[] {
								listIdApp.get(i),
								myXMLHandler.getListAppName().get(i),
								myXMLHandler.getListThumbnail().get(i),
								myXMLHandler.getListScreenShotUrl().get(i),
								myXMLHandler.getListUrlAppStore().get(i) });
					}
					if (currentAds == null)
						getCommon(currentIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** Makes the kept ad at index the current one; none when out of range or nothing kept. */
	public void getCommon(int index) {
		currentIndex = index;
		currentAds = null;
		Cursor cursor = dbHelper.getWritableDatabase().query(TABLE, COLUMNS, null, null,
				null, null, "rowid");
		if (index >= 0 && cursor.moveToPosition(index)) {
			String[] ads = new String[COLUMNS.length];
			for (int i = 0; i < COLUMNS.length; i++)
				ads[i] = cursor.getString(i);
			currentAds = ads;
		}
		cursor.close();
	}

	public void getNextAdsPopupObj() {
		getCommon(currentIndex + 1);
	}

	public void getNextAdsPopupObjBeforeExit() {
		getCommon(currentIndex + 1);
	}

	/** True when the current ad is recorded as already shown. */
	public boolean isAdsExistOnDB() {
		if (currentAds == null)
			return false;
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
				"SELECT shown FROM " + TABLE + " WHERE id = ?", new String[] { currentAds[0] });
		boolean shown = cursor.moveToFirst() && cursor.getInt(0) == 1;
		cursor.close();
		return shown;
	}

	/** Shows the current ad in a dialog, records it as shown and restarts the count. */
	public void showPopupAds() {
		if (currentAds == null)
			return;
		final String[] ads = currentAds;

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ads_image);

		String url = ads[3] + ads[2];
		ImageView imageView = (ImageView) dialog.findViewById(R.id.promotion_image);
		imageView.setTag(url);
		new ImageLoader(activity).DisplayImage(url, activity, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				isExitFromBrowser = true;
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads[4])));
			}
		});

		dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (isExitFromHomeActivity)
					activityHome.onDestroyMarketingCommon();
			}
		});

		dbHelper.getWritableDatabase().execSQL("UPDATE " + TABLE + " SET shown = 1 WHERE id = ?",
				new Object[] { ads[0] });
		COUNT_SECONDS = 0;
		dialog.show();
	}

	/** Starts counting COUNT_SECONDS once a second (a running count is stopped first). */
	public static void setupShowPopupAds() {
		onDestroyShowPopupAds();
		// A daemon timer, so it never keeps the process alive by itself.
		timerCountSeconds = new Timer(true);
		timerCountSeconds.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				COUNT_SECONDS++;
			}
		}, 1000, 1000);
	}

	public static void onDestroyShowPopupAds() {
		if (timerCountSeconds != null) {
			timerCountSeconds.cancel();
			timerCountSeconds = null;
		}
	}

	//------------------------Interstitial--------------------------------------
	public static void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(interstitialAdActivity);
		interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/** Shows the interstitial when loaded, else loads one. */
	public static void tryShowInterstitialAd() {
		if (interstitialAd != null && interstitialAd.isLoaded())
			interstitialAd.show();
		else
			loadInterstitialAd();
	}

	public static void showIfReady() {
		if (interstitialAd != null && interstitialAd.isLoaded())
			interstitialAd.show();
	}
}
