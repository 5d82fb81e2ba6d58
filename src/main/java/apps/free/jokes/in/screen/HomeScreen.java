/*
 * Builds the app's main tabbed screen, brings back the last chosen tab, starts the ad and
 * marketing helpers, and runs the exit flow. Four tab specs are added in a fixed order, and four
 * custom buttons switch between them by index. Each click repaints all four button backgrounds,
 * using the landscape or portrait set according to the orientation read once at creation. The
 * click also stores its index in the static ConstStrings.CURRENT_TAB, so a rebuilt screen reopens
 * the same tab. Back presses post FINISH to hFinish, whose handler calls onFinish, and that method
 * either asks for a rating or shows an ad. The finishing branches of onFinish and both rating
 * buttons end in onDestroyMarketingCommon, and the rating choice is kept both in shared
 * preferences and in MarketingCommon.isRated.
 */
package apps.free.jokes.in.screen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import apps.free.jokes.in.R;
import apps.free.jokes.in.commons.CommonUtils;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;
import apps.free.jokes.in.marketing.common.CommonTabActivity;
import apps.free.jokes.in.marketing.common.MarketingCommon;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Hosts four child activities as tabs and overrides the exit hooks tryShowPopupAdsBeforeExit and
 * onDestroyMarketingCommon from CommonTabActivity.
 */
public class HomeScreen extends CommonTabActivity {
	public TabHost tabHost;
	private AdsPopupCommon adsPopupCommon;
	private ProgressDialog pd;
	/**
	 * Message codes for hFinish; the FAILURE code takes exactly the same path as FINISH.
	 */
	public final int FINISH = 1;
	public final int FAILURE = 0;
	/**
	 * Created during activity construction on the main thread, so its messages are handled there,
	 * and onFinish can open dialogs and finish the activity safely from handleMessage.
	 */
	Handler hFinish = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				// Any progress dialog still showing is dismissed before onFinish runs, so the
				// rating dialog or the finish does not happen underneath it.
				if (pd != null && pd.isShowing())
					pd.dismiss();
				onFinish();
				break;
			case FAILURE:
				if (pd != null && pd.isShowing())
					pd.dismiss();
				onFinish();
				break;
			}
		}
	};
	private MarketingCommon marketingCommon;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homescreen);
		// The launch event is tagged with APP_NAME, which FlashScreen.onCreate fills from the
		// app_name resource before it starts this screen.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AppName", ConstStrings.APP_NAME);
		FlurryAgent.onEvent("Launch", params);

		// Fetched by the framework id that a tab layout must use; every tab's content below is an
		// activity intent hosted inside it.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// Tags and indicator labels differ (the "Search" tag holds Information), but the code here
		// selects tabs only by index, never by tag.
		TabHost.TabSpec tabBrowser = tabHost.newTabSpec("Browse");
		TabHost.TabSpec tabInformation = tabHost.newTabSpec("Search");
		TabHost.TabSpec tabMyJokes = tabHost.newTabSpec("My Jokes");
		TabHost.TabSpec tabFavorites = tabHost.newTabSpec("Favorious");

		tabMyJokes.setIndicator("My Jokes");
		tabBrowser.setIndicator("Browser");
		tabInformation.setIndicator("Information");
		tabFavorites.setIndicator("Favorites");

		// MyCategory
		tabMyJokes.setContent(new Intent(this, MyCategory.class));
		// Favorites
		tabFavorites.setContent(new Intent(this, Favorites.class));
		// Category
		tabBrowser.setContent(new Intent(this, Browser.class));
		tabInformation.setContent(new Intent(this, Information.class));

		// Button-to-tab mapping used throughout: My Jokes 0, Favorites 1, Browser 2, Information
		// 3, matching the addTab order further down.
		Button buttonMyJokes = (Button) findViewById(R.id.button_tab_myjokes);
		final Button buttonFavorites = (Button) findViewById(R.id.button_tab_favorites);
		final Button buttonBrowser = (Button) findViewById(R.id.button_tab_browser);
		final Button buttonInformation = (Button) findViewById(R.id.button_tab_information);

		// A default look set before the restore switch below, which overwrites it for every
		// CURRENT_TAB value.
		buttonMyJokes.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_tab_myjokes_active));

		// Read only once, and the click listeners capture this value, so the backgrounds follow
		// the orientation that was in effect when the screen was built.
		final int orientation = getCurrentOrientation();

		buttonMyJokes
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each listener paints its own button active and the other three normal,
						// picking the _ngang drawables in landscape and the plain ones otherwise;
						// the three other listeners repeat this pattern for their own index.
						if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
							buttonMyJokes
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_myjokes_active_ngang));
							buttonFavorites
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_favorites_normal_ngang));
							buttonBrowser
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_browser_normal_ngang));
							buttonInformation
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_info_normal_ngang));

						} else {
							buttonMyJokes
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_myjokes_active));
							buttonFavorites
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_favorites_normal));
							buttonBrowser
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_browser_normal));
							buttonInformation
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_info_normal));
						}

						// Stored statically before switching, so a rebuilt screen (for example
						// after rotation) reopens this tab through the switch below.
						ConstStrings.CURRENT_TAB = 0;
						getTabHost().setCurrentTab(0);
					}
				});

		buttonFavorites
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
							buttonMyJokes
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_myjokes_normal_ngang));
							buttonFavorites
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_favorites_active_ngang));
							buttonBrowser
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_browser_normal_ngang));
							buttonInformation
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_info_normal_ngang));

						} else {
							buttonMyJokes
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_myjokes_normal));
							buttonFavorites
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_favorites_active));
							buttonBrowser
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_browser_normal));
							buttonInformation
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_info_normal));

						}

						ConstStrings.CURRENT_TAB = 1;
						getTabHost().setCurrentTab(1);
					}
				});

		buttonBrowser
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
							buttonMyJokes
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_myjokes_normal_ngang));
							buttonFavorites
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_favorites_normal_ngang));
							buttonBrowser
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_browser_active_ngang));
							buttonInformation
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_info_normal_ngang));
						} else {
							buttonMyJokes
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_myjokes_normal));
							buttonFavorites
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_favorites_normal));
							buttonBrowser
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_browser_active));
							buttonInformation
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_info_normal));
						}

						ConstStrings.CURRENT_TAB = 2;
						getTabHost().setCurrentTab(2);
					}
				});

		buttonInformation
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
							buttonMyJokes
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_myjokes_normal_ngang));
							buttonFavorites
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_favorites_normal_ngang));
							buttonBrowser
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_browser_normal_ngang));
							buttonInformation
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_info_active_ngang));
						} else {
							buttonMyJokes
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_myjokes_normal));
							buttonFavorites
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_favorites_normal));
							buttonBrowser
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_browser_normal));
							buttonInformation
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_tab_info_active));
						}

						ConstStrings.CURRENT_TAB = 3;
						getTabHost().setCurrentTab(3);
					}
				});

		// The order of these calls fixes the tab indices 0 to 3; reordering them would break every
		// setCurrentTab index and every stored CURRENT_TAB value.
		tabHost.addTab(tabMyJokes);
		tabHost.addTab(tabFavorites);
		tabHost.addTab(tabBrowser);
		tabHost.addTab(tabInformation);

		// Restores the last tab from the static CURRENT_TAB, painting the buttons the same way a
		// click would. For example, CURRENT_TAB 2 in landscape paints browser_active_ngang and the
		// three normal_ngang drawables, then shows tab 2.
		switch (ConstStrings.CURRENT_TAB) {
		case 0:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				buttonMyJokes.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_myjokes_active_ngang));
				buttonFavorites.setBackgroundDrawable(getResources()
						.getDrawable(
								R.drawable.button_tab_favorites_normal_ngang));
				buttonBrowser.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_browser_normal_ngang));
				buttonInformation
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_tab_info_normal_ngang));
			} else {
				buttonMyJokes.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_myjokes_active));
				buttonFavorites.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_tab_favorites_normal));
				buttonBrowser.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_browser_normal));
				buttonInformation.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_tab_info_normal));
			}
			getTabHost().setCurrentTab(0);
			break;
		case 1:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				buttonMyJokes.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_myjokes_normal_ngang));
				buttonFavorites.setBackgroundDrawable(getResources()
						.getDrawable(
								R.drawable.button_tab_favorites_active_ngang));
				buttonBrowser.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_browser_normal_ngang));
				buttonInformation
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_tab_info_normal_ngang));
			} else {
				buttonMyJokes.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_myjokes_normal));
				buttonFavorites.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_tab_favorites_active));
				buttonBrowser.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_browser_normal));
				buttonInformation.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_tab_info_normal));
			}
			getTabHost().setCurrentTab(1);
			break;
		case 2:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				buttonMyJokes.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_myjokes_normal_ngang));
				buttonFavorites.setBackgroundDrawable(getResources()
						.getDrawable(
								R.drawable.button_tab_favorites_normal_ngang));
				buttonBrowser.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_browser_active_ngang));
				buttonInformation
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_tab_info_normal_ngang));
			} else {
				buttonMyJokes.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_myjokes_normal));
				buttonFavorites.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_tab_favorites_normal));
				buttonBrowser.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_browser_active));
				buttonInformation.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_tab_info_normal));
			}
			getTabHost().setCurrentTab(2);
			break;
		case 3:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				buttonMyJokes.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_myjokes_normal_ngang));
				buttonFavorites.setBackgroundDrawable(getResources()
						.getDrawable(
								R.drawable.button_tab_favorites_normal_ngang));
				buttonBrowser.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_browser_normal_ngang));
				buttonInformation
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_tab_info_active_ngang));
			} else {
				buttonMyJokes.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_myjokes_normal));
				buttonFavorites.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_tab_favorites_normal));
				buttonBrowser.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_browser_normal));
				buttonInformation.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_tab_info_active));
			}
			getTabHost().setCurrentTab(3);
			break;
		// Any value outside 0 to 3 paints all four buttons normal yet shows tab 0; for example,
		// CURRENT_TAB 7 leaves no button marked active.
		default:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				buttonMyJokes.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_myjokes_normal_ngang));
				buttonFavorites.setBackgroundDrawable(getResources()
						.getDrawable(
								R.drawable.button_tab_favorites_normal_ngang));
				buttonBrowser.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_browser_normal_ngang));
				buttonInformation
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_tab_info_normal_ngang));
			} else {
				buttonMyJokes.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_myjokes_normal));
				buttonFavorites.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_tab_favorites_normal));
				buttonBrowser.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_tab_browser_normal));
				buttonInformation.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_tab_info_normal));
			}
			getTabHost().setCurrentTab(0);
			break;
		}
		
		// Ads
		AdsPopupCommon.activityHome = this;
		// The static activityHome was set just above, before the helper is built and asked to load
		// its settings, request ads and set up popups.
		adsPopupCommon = new AdsPopupCommon(this);
		adsPopupCommon.getCommon(0);
		adsPopupCommon.doRequestAds();
		AdsPopupCommon.setupShowPopupAds();

		// The interstitial's static activity is set before loading, as is the marketing helper's
		// activityHome below.
		AdsPopupCommon.interstitialAdActivity = HomeScreen.this;
		AdsPopupCommon.loadInterstitialAd();
		
		MarketingCommon.activityHome = this;
		marketingCommon = new MarketingCommon(this);
		marketingCommon.getCommon();
	}

	/**
	 * Marks the exit as coming from the home screen, then picks an ad. If online and no ad is
	 * stored, the popup is shown. If online and an ad is stored, the code moves to the next one
	 * and shows the popup only if none is stored after that. In every other case, and whenever
	 * offline, it tries the interstitial and finishes. The popup branches do not finish here.
	 */
	@Override
	public void tryShowPopupAdsBeforeExit() {
		AdsPopupCommon.isExitFromHomeActivity = true;
		CommonUtils commonUtils = new CommonUtils(this);
		if (commonUtils.isOnline()) {
			if (!adsPopupCommon.isAdsExistOnDB()) {
				adsPopupCommon.showPopupAds();
			} else {
				adsPopupCommon.getNextAdsPopupObjBeforeExit();
				if (!adsPopupCommon.isAdsExistOnDB()) {
					adsPopupCommon.showPopupAds();
				} else {
					AdsPopupCommon.tryShowInterstitialAd();
					onDestroyMarketingCommon();
				}
			}
		} else {
			AdsPopupCommon.tryShowInterstitialAd();
			onDestroyMarketingCommon();
		}
	}

	/**
	 * Each finishing branch of this class goes through this method, which only finishes the
	 * activity.
	 */
	@Override
	public void onDestroyMarketingCommon() {
		this.finish();

	}

	/**
	 * Reached from the back key through hFinish. If the user has not rated, it logs PopRating and
	 * shows the rating dialog, whose buttons then finish the screen. If the user has rated, it
	 * shows the interstitial when it is ready and finishes at once.
	 */
	public void onFinish() {
		if (!MarketingCommon.isRated) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("AppName", ConstStrings.APP_NAME);
			FlurryAgent.onEvent("PopRating", params);
			showRatingDialog();
		} else {
			Log.e("JokesDev", "Show Ads");
			AdsPopupCommon.showIfReady();
			onDestroyMarketingCommon();
		}
	}

	/**
	 * Builds the rating prompt: Ok opens the store listing and records true, while Later records
	 * false, so onFinish asks again on the next exit.
	 */
	public void showRatingDialog() {
		Log.e("JokesDev", "Show Rating");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Notice");
		String msg = "If you like this app, rate us!";
		
		builder.setMessage(msg);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("flurry", "PopRatingOK");
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("AppName", ConstStrings.APP_NAME);
						FlurryAgent.onEvent("PopRatingOK", params);
						// Tries the store app's market: URI first; when no activity can handle it,
						// ActivityNotFoundException switches to the web listing URL for the same
						// package.
						try {
							startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("market://details?id="
													+ ConstStrings.PACKAGE_NAME)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ ConstStrings.PACKAGE_NAME)));
						}
						// Saved as rated once the store has been opened, so later exits take the
						// ad branch of onFinish instead of prompting again.
						saveRating(true);
						onDestroyMarketingCommon();

					}
				});
		builder.setNegativeButton("Later",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saving false keeps isRated false, so the prompt returns on the next
						// exit.
						saveRating(false);
						dialog.cancel();
						onDestroyMarketingCommon();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Writes under the key PACKAGE_NAME + ".rating"; with a package name p.q, the key is
	 * "p.q.rating". commit writes synchronously, and the static isRated is also updated so the
	 * running process sees the choice without reading preferences again.
	 */
	public void saveRating(boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(ConstStrings.PACKAGE_NAME + ".rating", value);
		edit.commit();
		MarketingCommon.isRated = value;
	}

	/**
	 * Returns a Configuration.ORIENTATION_* value; only ORIENTATION_LANDSCAPE is tested, so every
	 * other value gets the portrait drawables.
	 */
	private int getCurrentOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * The back key posts FINISH instead of finishing directly, so the exit flow runs from the
	 * handler; returning false reports the key as not consumed, and no other key is handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("JokesDev", "Key down");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hFinish.sendEmptyMessage(FINISH);
			Log.e("JokesDev", "Key back");
		}
		return false;
	}

	/**
	 * Posts the same FINISH message as the back-key path in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
		hFinish.sendEmptyMessage(FINISH);
	}

	/**
	 * The Flurry session opens here and closes in onStop, so each visible period of the screen is
	 * paired with one session.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Adds nothing beyond the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
