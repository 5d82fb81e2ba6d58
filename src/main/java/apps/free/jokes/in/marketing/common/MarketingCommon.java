/*
 * Keeps the app's reward, rating and ad state in static fields, persists it in default shared
 * preferences under keys prefixed with the package name, shows the prompt dialogs and drives
 * alarm-based broadcasts. getCommon must run first because it sets ConstStrings.PACKAGE_NAME, from
 * which every key and broadcast action is built, and activityHome must already be assigned because
 * getCommon saves through it. The static setup methods register a receiver, build a pending intent
 * and schedule alarms; onDestroy tears down all three pairs plus popup ads. Dialog buttons call
 * back into activityHome for cleanup or exit ads.
 */
package apps.free.jokes.in.marketing.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import apps.free.jokes.in.commons.ConstStrings;

import com.flurry.android.FlurryAgent;

import java.security.SecureRandom;
import java.util.HashMap;

public class MarketingCommon {
	/**
	 * Books added to the balance when the user accepts the rating prompt.
	 */
	public static final int RATING_FREE_BOOKS = 5;
	public static final int CLICK_BANNER_REMOVE_ADS_MINUTES = 2; // 2 minutes
	/**
	 * Repeat interval of the reading alarm: 10 * 60 * 1000 = 600,000 ms.
	 */
	public static long TEN_MINUTE_MILLIS =  10 * 60 * 1000; // 10 minutes
	public static String ALERT_TITLE = "Notice";
	public static final String[] GOAL_MAIL_FEEDBACK = { "feedback@mail.example" };
	/**
	 * Filled by getCommon with an HTML anchor pointing at this package's store page.
	 */
	public static String DOWNLOAD_APP_LINK = "";
	/**
	 * Repeat interval of the update-point alarm: 60,000 ms.
	 */
	public static long UPDATE_POINT_MINUTE_MILLIS =  1 * 60 * 1000; // once per 1 minute
	public static final String ID_SERVICE_POINT1 = "7";
	public static final String ID_SERVICE_POINT2 = "962";
	public static final String STORE_LINK = "http://play.google.com/store/apps/details?id=";

	public static AlarmManager alarmManager10Minutes;
	public static PendingIntent pendingIntent10Minutes;
	public static BroadcastReceiver broadcastReceiver10Minutes;

	/**
	 * Extra that carries tenMinuteToken; the reading receiver ignores any broadcast whose value
	 * differs.
	 */
	private static final String TEN_MINUTE_TOKEN_EXTRA = "ten_minute_token";
	private static final SecureRandom TOKEN_RANDOM = new SecureRandom();
	/**
	 * Regenerated by each setupReading10Minutes and cleared by onDestroyReading10Minutes; while
	 * null, every reading broadcast is ignored.
	 */
	private static String tenMinuteToken;

	public static AlarmManager alarmManagerRemoveAds;
	public static PendingIntent pendingIntentRemoveAds;
	public static BroadcastReceiver broadcastReceiverRemoveAds;

	public static AlarmManager alarmManagerUpdatePoint;
	public static PendingIntent pendingIntentUpdatePoint;
	public static BroadcastReceiver broadcastReceiverUpdatePoint;

	public static boolean isFirstTime = false;
	public static boolean isSecondTime = false;
	public static boolean isRated = false;
	public static boolean isAdsRemoved = false;
	/**
	 * Set by getCommon and cleared by the first reading alarm, so that first tick credits nothing.
	 */
	public static boolean isStartApp = false;
	/**
	 * Checked by the reading receiver; books are credited only while this is true.
	 */
	public static boolean isAppOnForeGround = true;

	/**
	 * Context for preferences, receivers and alarms in the static methods; it must be set before
	 * getCommon or any setup method runs.
	 */
	public static CommonTabActivity activityHome;
	/**
	 * Asked to reload ads when the remove-ads broadcast arrives; while null, reloading is skipped.
	 */
	public static ParentActivity parent;

	/**
	 * In-memory balance; it is written out only by saveRemainFreeBooks.
	 */
	public static int REMAIN_FREE_BOOKS = 0;
	public static int useAppCount = 0;

	public static final int AT_LEAST_10_MINUTE_FREE_BOOKS = 2;
	public static final String PROMOTION_TEXT = "An awesome app! A lot of interesting books. Recommendation for U.";
	public static final int CLICK_BANNER_FREE_BOOKS = 3;
	public static final int SHARE_SOCIAL_NETWORK_FREE_BOOKS = 2;
	public static final int FIRST_USE_FREE_BOOKS = 10;

	private Activity activity;

	/**
	 * The activity owns the dialogs and supplies preferences to getCommon and saveRating.
	 */
	public MarketingCommon(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Loads the saved flags and counters into the static fields, counts this launch and moves the
	 * first-time and second-time flags forward.
	 */
	public void getCommon(){
		isStartApp = true;
		ALERT_TITLE = "Notice";

		// Must come before any key is built; with package "a.b" the first-time key becomes
		// "a.b.firsttime".
		ConstStrings.PACKAGE_NAME = activity.getApplicationContext().getPackageName();

		DOWNLOAD_APP_LINK = "<a href= \"http://play.google.com/store/apps/details?id="
					+ ConstStrings.PACKAGE_NAME + "\">http://play.google.com/store/apps/details?id="
					+ ConstStrings.PACKAGE_NAME + "</a>";

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		isFirstTime = pref.getBoolean(ConstStrings.PACKAGE_NAME +
				".firsttime", true);
		isRated = pref.getBoolean(ConstStrings.PACKAGE_NAME +
				".rating", false);
		useAppCount = pref.getInt(ConstStrings.PACKAGE_NAME +
				".useappcount", 0);
		// A stored count of 4 becomes 5 and is saved at once through activityHome.
		useAppCount ++;
		saveUseAppCount();

		// get REMAIN_FREE_BOOKS
		if (isFirstTime)
		{
			// On the first launch the balance starts at 0, and the flag is written false so later
			// launches take the else branch.
			REMAIN_FREE_BOOKS = 0;

			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(ConstStrings.PACKAGE_NAME +
					".firsttime", false);
			editor.commit();
			isSecondTime = false;

		}
		else
		{
			REMAIN_FREE_BOOKS = pref.getInt(ConstStrings.PACKAGE_NAME +
					".remain_free_books", 0);

			// The default of true makes the second launch see true once; writing false makes the
			// third and later launches see false.
			isSecondTime = pref.getBoolean(ConstStrings.PACKAGE_NAME +
					".secondtime", true);
			if (isSecondTime)
			{
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(ConstStrings.PACKAGE_NAME +
						".secondtime", false);
				editor.commit();
			}
		}
	}

	/**
	 * Writes the static balance under the package-prefixed key, using activityHome as the context.
	 */
	public static void saveRemainFreeBooks(){
		Log.d("remain_free_books", String.valueOf(REMAIN_FREE_BOOKS));

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activityHome);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(ConstStrings.PACKAGE_NAME
				+ ".remain_free_books", REMAIN_FREE_BOOKS);
		editor.commit();
	}
	public void saveUseAppCount(){
		Log.d("useappcount", String.valueOf(useAppCount));

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activityHome);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(ConstStrings.PACKAGE_NAME
				+ ".useappcount", useAppCount);
		editor.commit();
	}

	/**
	 * Writes the flag first, then mirrors it in isRated.
	 */
	public void saveRating(boolean val){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);

			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(ConstStrings.PACKAGE_NAME
					+ ".rating", val);
			editor.commit();
			isRated = val;

	}
	/**
	 * The parameter hides the static field: true shows FIRST_USE_FREE_BOOKS (10), while false
	 * shows the current balance.
	 */
	public void showFirstUseAppDialog(final boolean isFirstTime) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ALERT_TITLE);
		String msg = "";
		if (isFirstTime)
		{
			msg = "Thank you for choosing us. We present you "
					+ FIRST_USE_FREE_BOOKS + " free books. You can unlock any book that you like";
		}
		else
		{
			msg = "Thank you for choosing us. Now you have " + REMAIN_FREE_BOOKS + " free books. You can unlock any book that you like";
		}
		builder.setMessage(msg);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void showRatingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ALERT_TITLE);
		String msg = "If you like this app, rate us!";
		builder.setMessage(msg);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("flurry", "PopRatingOK");
						HashMap<String,String> params = new HashMap<String,String>();
						params.put("AppName", ConstStrings.APP_NAME);
						FlurryAgent.onEvent("PopRatingOK", params);

						try {
							// Tries the store app's market scheme first.
							activity.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+ ConstStrings.PACKAGE_NAME)));
						} catch (ActivityNotFoundException anf) {
							// Falls back to the web store page when no activity handles the market
							// URI.
							activity.startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ ConstStrings.PACKAGE_NAME)));
						}
						// Adds to the in-memory balance only, e.g. 3 becomes 8; it is persisted on
						// the next saveRemainFreeBooks.
						REMAIN_FREE_BOOKS += RATING_FREE_BOOKS;
						saveRating(true);
						// Both buttons end by letting activityHome run its marketing cleanup.
						activityHome.onDestroyMarketingCommon();
					}
				});
		builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveRating(false);
				dialog.cancel();
				activityHome.onDestroyMarketingCommon();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	public void showSuggest10MinuteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ALERT_TITLE);
		String msg = "Use this app at least 10 minutes each day, so you will get "
				+ AT_LEAST_10_MINUTE_FREE_BOOKS + " free books for each 10'";
		builder.setMessage(msg);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				// Declining leads into the exit popup ads instead of just closing.
				activityHome.tryShowPopupAdsBeforeExit();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void showYourBooksDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ALERT_TITLE);
		String msg = "Now you have " + REMAIN_FREE_BOOKS + " books";
		builder.setMessage(msg);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	public void showPromotionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ALERT_TITLE);
		String msg = "To unlock books, you can:";
		// Each bullet starts on a new line with CR LF, a bullet character and a tab.
		msg += "\r\n\u2022\tShare this app to unlock books. You can get "
				+ SHARE_SOCIAL_NETWORK_FREE_BOOKS + " books for each sharing";
		msg += "\r\n\u2022\tUse this app at least 10 minutes each day. You will unlock "
				+ AT_LEAST_10_MINUTE_FREE_BOOKS
				+ " books. The more you use this app, the more books you can unlock";

		builder.setMessage(msg);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// every 10 minutes, has got 2 books
	public static void setupReading10Minutes()
	{
        // Credits reading time on each alarm tick, but only when the token matches, the screen is
        // on and the app is in the foreground.
        broadcastReceiver10Minutes = new BroadcastReceiver() {
    	    	@Override
    	    	public void onReceive(Context context, Intent intent) {

		            // Rejects broadcasts sent without the current token, including any that arrive
		            // after teardown.
		            if (tenMinuteToken == null || intent == null
		            		|| !tenMinuteToken.equals(intent.getStringExtra(TEN_MINUTE_TOKEN_EXTRA)))
		            {
		            	return;
		            }

		            PowerManager powerMgr = (PowerManager)activityHome.getSystemService(Context.POWER_SERVICE);
		            if(powerMgr.isScreenOn()) {
		                Log.d("status", "ACTION_SCREEN_ON");

						if (isAppOnForeGround)
						{
		            		// The first tick after getCommon only clears the flag: with a balance
		            		// of 0, the tick at 10 s adds nothing, the tick at 10 min 10 s gives
		            		// 2, and the next gives 4.
		            		if (isStartApp)
		            		{
		    					Log.d("status", "isStartApp = true");
		    					isStartApp = false;
		    				}
		    				else
		    				{
		    					REMAIN_FREE_BOOKS += AT_LEAST_10_MINUTE_FREE_BOOKS;
			    				// Each credit is saved immediately, so a crash loses no earned
			    				// books.
			    				saveRemainFreeBooks();

			    				Toast.makeText(context, "Congratulation! You have got "
			    		    				+ AT_LEAST_10_MINUTE_FREE_BOOKS + " books for 10 using minutes" , Toast.LENGTH_LONG).show();

			    				Log.d("status", "OK! 10 minutes, " + REMAIN_FREE_BOOKS + " books");
		    				}
						}
		            }
		            else
		            {
		                Log.d("status", "ACTION_SCREEN_OFF");
		            }
    	    	}
    	    };

	    // The receiver is registered before the alarm is scheduled, so the first tick has a
	    // listener.
	    activityHome.registerReceiver(broadcastReceiver10Minutes, new IntentFilter(ConstStrings.PACKAGE_NAME + ".ten_minute_intent"));
	    // Two random longs in hex form a token of up to 32 characters; leading zeros are dropped,
	    // so the length can vary.
	    tenMinuteToken = Long.toHexString(TOKEN_RANDOM.nextLong()) + Long.toHexString(TOKEN_RANDOM.nextLong());
	    Intent tenMinuteIntent = new Intent(ConstStrings.PACKAGE_NAME + ".ten_minute_intent");
	    // Limits delivery of the alarm intent to this app's own package.
	    tenMinuteIntent.setPackage(activityHome.getPackageName());
	    tenMinuteIntent.putExtra(TEN_MINUTE_TOKEN_EXTRA, tenMinuteToken);
	    // FLAG_UPDATE_CURRENT replaces the extras of any existing matching pending intent, so the
	    // alarm carries the new token.
	    pendingIntent10Minutes = PendingIntent.getBroadcast( activityHome, 0, tenMinuteIntent, PendingIntent.FLAG_UPDATE_CURRENT );
	    alarmManager10Minutes = (AlarmManager) activityHome.getSystemService(activityHome.ALARM_SERVICE);

	    // The first tick comes 10 s from now, then one every TEN_MINUTE_MILLIS; RTC_WAKEUP wakes
	    // the device for each tick.
	    alarmManager10Minutes.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+10*1000, TEN_MINUTE_MILLIS, pendingIntent10Minutes);
	}

	/**
	 * Requires a prior setupReading10Minutes, since it dereferences the stored manager and
	 * receiver.
	 */
	public static void onDestroyReading10Minutes()
	{
		alarmManager10Minutes.cancel(pendingIntent10Minutes);
		activityHome.unregisterReceiver(broadcastReceiver10Minutes);
		pendingIntent10Minutes = null;
		alarmManager10Minutes = null;
		broadcastReceiver10Minutes = null;
		tenMinuteToken = null;

	}

	// when the remove-ads broadcast arrives, ads are shown again
	public static void setupRemoveAds()
	{
        broadcastReceiverRemoveAds = new BroadcastReceiver() {
    	    	@Override
    	    	public void onReceive(Context context, Intent intent) {

		            // Any removal ends when this broadcast arrives, and parent then reloads its
		            // ads.
		            if (isAdsRemoved)
		    		{
		            	isAdsRemoved = false;
		    		}
		            if (parent != null)
		            {
		        		parent.loadAd();
		            }
    	    	}
    	    };

	    activityHome.registerReceiver(broadcastReceiverRemoveAds, new IntentFilter(ConstStrings.PACKAGE_NAME + ".remove_ads_intent"));
	    // No alarm is scheduled here; the stored manager and pending intent are what
	    // onDestroyRemoveAds cancels.
	    pendingIntentRemoveAds = PendingIntent.getBroadcast( activityHome, 0, new Intent(ConstStrings.PACKAGE_NAME + ".remove_ads_intent"), 0 );
	    alarmManagerRemoveAds = (AlarmManager) activityHome.getSystemService(activityHome.ALARM_SERVICE);
	}
	public static void onDestroyRemoveAds()
	{
		alarmManagerRemoveAds.cancel(pendingIntentRemoveAds);
		activityHome.unregisterReceiver(broadcastReceiverRemoveAds);
		pendingIntentRemoveAds = null;
		alarmManagerRemoveAds = null;
		broadcastReceiverRemoveAds = null;

	}



	public static void setupUpdatePoint()
	{
        broadcastReceiverUpdatePoint = new BroadcastReceiver() {
    	    	@Override
    	    	public void onReceive(Context context, Intent intent) {
    	    	}
    	    };

	    activityHome.registerReceiver(broadcastReceiverUpdatePoint, new IntentFilter(ConstStrings.PACKAGE_NAME + ".update_point"));
	    pendingIntentUpdatePoint = PendingIntent.getBroadcast( activityHome, 0, new Intent(ConstStrings.PACKAGE_NAME + ".update_point"), 0 );
	    alarmManagerUpdatePoint = (AlarmManager) activityHome.getSystemService(activityHome.ALARM_SERVICE);

	    // The first tick comes 15 s after setup, then one every UPDATE_POINT_MINUTE_MILLIS (60 s).
	    alarmManagerUpdatePoint.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+15*1000, UPDATE_POINT_MINUTE_MILLIS, pendingIntentUpdatePoint);
	}
	/**
	 * Cancels the alarm, unregisters the receiver and drops the references; a second call without
	 * a new setup would dereference null.
	 */
	public static void onDestroyUpdatePoint()
	{
		alarmManagerUpdatePoint.cancel(pendingIntentUpdatePoint);
		activityHome.unregisterReceiver(broadcastReceiverUpdatePoint);
		pendingIntentUpdatePoint = null;
		alarmManagerUpdatePoint = null;
		broadcastReceiverUpdatePoint = null;

	}


	/**
	 * Tears down popup ads and all three alarm and receiver pairs, so every setup method must have
	 * run first.
	 */
	public static void onDestroy(){
		AdsPopupCommon.onDestroyShowPopupAds();
		onDestroyReading10Minutes();
		onDestroyRemoveAds();
		onDestroyUpdatePoint();
	}


}
