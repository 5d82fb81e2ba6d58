/*
 * Shows one saved favourite joke as styled HTML in a WebView and lets the user step to
 * neighbouring favourites, change display settings or share the joke by mail. onCreate reads the
 * joke from the intent extras into fields and wires the buttons. onStart redraws the title, the
 * navigation buttons and the content from those fields, so onClick calls it again after it loads
 * another row. Display settings live in static ConstStrings fields: the dialogs stage choices in
 * tmp fields and copy them across only on Save, then re-render. A banner ad loads at creation, and
 * a one-shot timer, plus checks in onResume, route into a popup or interstitial ad on the UI
 * thread.
 */
package apps.free.jokes.in.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.commons.CommonUtils;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.database.FavoritesDBAdapter;
import apps.free.jokes.in.mailclient.ShareMailJoke;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the four active buttons; the two disabled navigation buttons
 * are not registered here.
 */
public class FavoritesDetails extends Activity implements View.OnClickListener {
	/**
	 * Row id of the shown favourite as a string. onClick parses it to an int, and isFirstJoke and
	 * isLastJoke compare it as text with column 0 of the first and last rows.
	 */
	private String favoritesId;
	private String jokeId;
	private String categoryId;
	private String title;
	/**
	 * Raw joke text; customWebView turns it into the HTML kept in description, which is what the
	 * WebView renders and what the mail share sends.
	 */
	private String content;
	private String description;

	private TextView tvTitle;
	/**
	 * Each direction has an enabled and a disabled button, and onStart makes exactly one of each
	 * pair visible.
	 */
	private Button buttonNext;
	private Button buttonPrevious;
	private Button buttonNextDisable;
	private Button buttonPreviousDisable;
	private Button buttonSettings;
	private Button buttonShareMail;

	/**
	 * Top-level settings menu; every sub-dialog's Cancel shows it again so the user returns to the
	 * menu. It is assigned before any sub-dialog can open.
	 */
	private AlertDialog alert;

	/** Pending values chosen in the settings dialogs until saved */
	private String tmpFONT_WEIGHT = "normal";
	/**
	 * These start values matter only until a menu item is picked, because each pick overwrites all
	 * five from ConstStrings.
	 */
	private String tmpFONT_FAMILY = "default";
	private double tmpLINE_SPACING = 1.5;
	private String tmpTEXT_ALIGNMENT = "left";
	private int tmpFONT_SIZE = 16;

	static final String TAG = "Joke";
	Context context;
	private AdsPopupCommon adsPopupCommon;

	/**
	 * Receives what=1 from the timer task and does the ad work on the thread that created the
	 * handler, choosing the popup path or the interstitial by AdsPopupCommon.isAppDisable, the
	 * same choice onResume makes.
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (!AdsPopupCommon.isAppDisable) {
					tryShowPopupAds();
				} else {
					AdsPopupCommon.tryShowInterstitialAd();
				}
			}
		}
	};

	/**
	 * One timer per activity; onDestroy cancels it so the pending task does not fire after the
	 * screen is gone.
	 */
	private Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_details);

		context = FavoritesDetails.this;
		// Must follow setContentView, because loadAd looks up the AdView in the inflated layout.
		loadAd();

		// Created before the timer is scheduled because tryShowPopupAds, reached from the timer,
		// uses it.
		adsPopupCommon = new AdsPopupCommon(this);
		setTimerShowPopupAds();

		// The extras must carry Id, Title, Content, CategoryID and JokeID as strings, and Id must
		// be a decimal integer because onClick parses it.
		Bundle bd = getIntent().getExtras();
		this.favoritesId = bd.getString("Id");
		this.title = bd.getString("Title");
		this.content = bd.getString("Content");
		this.categoryId = bd.getString("CategoryID");
		this.jokeId = bd.getString("JokeID");

		tvTitle = (TextView) findViewById(R.id.favorites_details_recipe_name);
		buttonNext = (Button) findViewById(R.id.favorites_details_title_next_enable_button);
		buttonPrevious = (Button) findViewById(R.id.favorites_details_title_previous_enable_button);
		buttonNextDisable = (Button) findViewById(R.id.favorites_details_title_next_disable_button);
		buttonPreviousDisable = (Button) findViewById(R.id.favorites_details_title_previous_disable_button);
		buttonSettings = (Button) findViewById(R.id.favorites_details_title_settings_button);
		buttonShareMail = (Button) findViewById(R.id.favorites_details_email_button);

		buttonNext.setOnClickListener(this);
		buttonPrevious.setOnClickListener(this);
		buttonSettings.setOnClickListener(this);
		buttonShareMail.setOnClickListener(this);
	}

	/**
	 * Runs both from the system and from onClick after navigation, so it rebuilds the whole screen
	 * from the current fields.
	 */
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		tvTitle.setText(title);
		// Example: with favourite rows 3, 7 and 9 and favoritesId "3", Previous is swapped for its
		// disabled twin while Next stays enabled; with a single row, both are disabled.
		if (isFirstJoke(this.favoritesId)) {
			buttonPrevious.setVisibility(View.GONE);
			buttonPreviousDisable.setVisibility(View.VISIBLE);
		} else {
			buttonPrevious.setVisibility(View.VISIBLE);
			buttonPreviousDisable.setVisibility(View.GONE);
		}

		if (isLastJoke(this.favoritesId)) {
			buttonNext.setVisibility(View.GONE);
			buttonNextDisable.setVisibility(View.VISIBLE);
		} else {
			buttonNext.setVisibility(View.VISIBLE);
			buttonNextDisable.setVisibility(View.GONE);
		}
		// Re-renders the content with the current ConstStrings settings.
		showDescription();
	}

	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onClick(View v) {
		int id = Integer.parseInt(this.favoritesId);
		switch (v.getId()) {
		case R.id.favorites_details_title_next_enable_button:
			// Ids are tried one at a time upwards. getNextJoke loads the row's fields as a side
			// effect, and onStart then redraws the title, the navigation buttons and the content
			// from them.
			id = id + 1;
			if (getNextJoke(id)) {
				onStart();
			} else {
				// Trace with rows 4 and 9, showing 4: Next tries 5 and misses; the loop tries 5
				// through 8, stops at 9, and the final call loads 9 again before onStart redraws.
				// The loop stops at 5000, and the last call then redraws only if that row exists.
				while (!getNextJoke(id)) {
					if (id == 5000) {
						break;
					}
					id = id + 1;
				}
				if (getNextJoke(id)) {
					onStart();
				}
			}
			break;
		case R.id.favorites_details_title_previous_enable_button:
			id = id - 1;
			if (getNextJoke(id)) {
				onStart();
			} else {
				// Mirror of the Next search, going downwards and stopping at 0.
				while (!getNextJoke(id)) {
					if (id == 0) {
						break;
					}
					id = id - 1;
				}
				if (getNextJoke(id)) {
					onStart();
				}
			}
			break;
		case R.id.favorites_details_title_settings_button:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Positions 0 to 3 select the switch cases below, and position 4 (Text Alignment)
			// falls into default.
			final CharSequence[] items = { "Font Family", "Font Size",
					"Font Weight", "Line Spacing", "Text Alignment" };

			builder.setTitle("Font and layout settings");

			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					final AlertDialog.Builder subBuilder = new AlertDialog.Builder(
							FavoritesDetails.this);
					// Copying the saved values first means pressing Save without touching the
					// choices writes the current value back unchanged.
					tmpFONT_FAMILY = ConstStrings.FONT_FAMILY;
					tmpFONT_SIZE = ConstStrings.FONT_SIZE;
					tmpFONT_WEIGHT = ConstStrings.FONT_WEIGHT;
					tmpLINE_SPACING = ConstStrings.LINE_SPACING;
					tmpTEXT_ALIGNMENT = ConstStrings.TEXT_ALIGNMENT;
					switch (item) {
					case 0:
						final CharSequence[] subItems0 = { "Default", "Serif",
								"Sans-serif", "Monospace" };
						// Preselects the radio button for the current family; any value other than
						// the first three lands on index 3.
						int tmpSelected0 = 0;
						if (ConstStrings.FONT_FAMILY == "default") {
							tmpSelected0 = 0;
						} else if (ConstStrings.FONT_FAMILY == "serif") {
							tmpSelected0 = 1;
						} else if (ConstStrings.FONT_FAMILY == "sans-serif") {
							tmpSelected0 = 2;
						} else {
							tmpSelected0 = 3;
						}
						// Not cancelable, so the back key does not close it and the user must
						// press Save or Cancel.
						subBuilder.setTitle("Choose a Font Family")
								.setCancelable(false)
								.setSingleChoiceItems(subItems0, tmpSelected0,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// A tap only stages the value; nothing on screen
												// changes until Save.
												switch (which) {
												case 0:
													tmpFONT_FAMILY = "default";
													break;
												case 1:
													tmpFONT_FAMILY = "serif";
													break;
												case 2:
													tmpFONT_FAMILY = "sans-serif";
													break;
												case 3:
													tmpFONT_FAMILY = "monospace";
													break;
												default:
													break;
												}
											}
										})
								.setPositiveButton("Save",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Writing the static field makes the choice visible
												// to any later reader of ConstStrings, and
												// showDescription applies it at once.
												ConstStrings.FONT_FAMILY = tmpFONT_FAMILY;
												showDescription();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Closes the sub-dialog and reopens the menu,
												// leaving ConstStrings untouched.
												dialog.cancel();
												alert.show();
											}
										});
						AlertDialog alertTmp = subBuilder.create();
						alertTmp.show();
						break;
					case 1:
						LayoutInflater factory = LayoutInflater
								.from(FavoritesDetails.this);
						final View fontSizeView = factory.inflate(
								R.layout.fontsize_setting, null);
						SeekBar seekBar = (SeekBar) fontSizeView
								.findViewById(R.id.seekbar);
						// The bar's progress is offset by 10 from the size: size 16 gives progress
						// 6, and moving the bar to 12 displays and stages 22.
						seekBar.setProgress(ConstStrings.FONT_SIZE - 10);
						final TextView seekBarValue = (TextView) fontSizeView
								.findViewById(R.id.seekbarvalue);
						seekBarValue.setText(String
								.valueOf(ConstStrings.FONT_SIZE));
						seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								seekBarValue.setText(String
										.valueOf(progress + 10));
								tmpFONT_SIZE = progress + 10;
							}
						});
						subBuilder
								.setTitle("Choose a Font Size")
								.setCancelable(false)
								.setView(fontSizeView)
								.setPositiveButton("Save",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												ConstStrings.FONT_SIZE = tmpFONT_SIZE;
												showDescription();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						AlertDialog alertTmp1 = subBuilder.create();
						alertTmp1.show();
						break;
					case 2:
						final CharSequence[] subItems2 = { "Lighter", "Normal",
								"Bold" };

						int tmpSelected1 = 0;
						// Preselects the current weight; a value matching none of the three shows
						// Normal.
						if (ConstStrings.FONT_WEIGHT == "lighter") {
							tmpSelected1 = 0;
						} else if (ConstStrings.FONT_WEIGHT == "normal") {
							tmpSelected1 = 1;
						} else if (ConstStrings.FONT_WEIGHT == "bold") {
							tmpSelected1 = 2;
						} else {
							tmpSelected1 = 1;
						}
						subBuilder
								.setTitle("Choose a Font Weight")
								.setCancelable(false)
								.setSingleChoiceItems(subItems2, tmpSelected1,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													tmpFONT_WEIGHT = "lighter";
													break;
												case 1:
													tmpFONT_WEIGHT = "normal";
													break;
												case 2:
													tmpFONT_WEIGHT = "bold";
													break;
												default:
													break;
												}
											}
										})
								.setPositiveButton("Save",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												ConstStrings.FONT_WEIGHT = tmpFONT_WEIGHT;
												showDescription();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						AlertDialog alertTmp3 = subBuilder.create();
						alertTmp3.show();
						break;
					case 3:
						final CharSequence[] subItems3 = { "1.0", "1.1", "1.2",
								"1.3", "1.4", "1.5", "1.6", "1.7", "1.8", "1.9",
								"2.0" };
						subBuilder
								.setTitle("Choose a Line Spacing")
								.setCancelable(false)
								.setSingleChoiceItems(
										subItems3,
										(int) (10 * ConstStrings.LINE_SPACING - 10),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Index n stages 1.0 + 0.1·n, for example index 3
												// gives 1.3; an unexpected index stages 1.5.
												switch (which) {
												case 0:
													tmpLINE_SPACING = 1;
													break;
												case 1:
													tmpLINE_SPACING = 1.1;
													break;
												case 2:
													tmpLINE_SPACING = 1.2;
													break;
												case 3:
													tmpLINE_SPACING = 1.3;
													break;
												case 4:
													tmpLINE_SPACING = 1.4;
													break;
												case 5:
													tmpLINE_SPACING = 1.5;
													break;
												case 6:
													tmpLINE_SPACING = 1.6;
													break;
												case 7:
													tmpLINE_SPACING = 1.7;
													break;
												case 8:
													tmpLINE_SPACING = 1.8;
													break;
												case 9:
													tmpLINE_SPACING = 1.9;
													break;
												case 10:
													tmpLINE_SPACING = 2;
													break;
												default:
													tmpLINE_SPACING = 1.5;
													break;
												}
											}
										})
								.setPositiveButton("Save",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												ConstStrings.LINE_SPACING = tmpLINE_SPACING;
												showDescription();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						AlertDialog alertTmp4 = subBuilder.create();
						alertTmp4.show();
						break;
					default:
						final CharSequence[] subItems4 = { "Default",
								"Justify", "Right" };

						int tmpSelected2 = 0;
						// "left" is listed as Default; any value other than left or justify
						// preselects Right.
						if (ConstStrings.TEXT_ALIGNMENT == "left") {
							tmpSelected2 = 0;
						} else if (ConstStrings.TEXT_ALIGNMENT == "justify") {
							tmpSelected2 = 1;
						} else {
							tmpSelected2 = 2;
						}
						subBuilder
								.setTitle("Choose a Text Alignment")
								.setCancelable(false)
								.setSingleChoiceItems(subItems4, tmpSelected2,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													tmpTEXT_ALIGNMENT = "left";
													break;
												case 1:
													tmpTEXT_ALIGNMENT = "justify";
													break;
												default:
													tmpTEXT_ALIGNMENT = "right";
													break;
												}
											}
										})
								.setPositiveButton("Save",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												ConstStrings.TEXT_ALIGNMENT = tmpTEXT_ALIGNMENT;
												showDescription();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						AlertDialog alertTmp5 = subBuilder.create();
						alertTmp5.show();
						break;
					}
				}
			});
			alert = builder.create();
			alert.show();
			break;
		case R.id.favorites_details_email_button:
			// Passes the rendered HTML in description, not the raw content; onStart has already
			// built it before any click can arrive.
			ShareMailJoke smail = new ShareMailJoke(this, this.title,
					description);
			smail.shareMailFunction();
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the first row of getAllJokes and compares its column 0 text with id, so "12" matches
	 * only "12". The query must return at least one row for getString to read. The database is
	 * closed on both branches before the result is returned.
	 */
	private boolean isFirstJoke(String id) {
		boolean result = false;
		FavoritesDBAdapter mDB = new FavoritesDBAdapter(this);
		mDB.open();
		Cursor mCursor = mDB.getAllJokes();
		mCursor.moveToFirst();
		String tmp = mCursor.getString(0);
		mCursor.close();
		if (tmp.equals(id)) {
			mDB.close();
			result = true;
		} else {
			mDB.close();
		}
		return result;
	}

	/**
	 * Same rule as isFirstJoke, using the last row of the same query.
	 */
	private boolean isLastJoke(String id) {
		boolean result = false;
		FavoritesDBAdapter mDB = new FavoritesDBAdapter(this);
		mDB.open();
		Cursor mCursor = mDB.getAllJokes();
		mCursor.moveToLast();
		String tmp = mCursor.getString(0);
		mCursor.close();
		if (tmp.equals(id)) {
			mDB.close();
			result = true;
		} else {
			mDB.close();
		}
		return result;
	}

	/**
	 * Looks up exactly the given id, not the one after it. On a hit it overwrites favoritesId,
	 * title, content, jokeId and categoryId. On a miss it changes nothing and returns false.
	 */
	public boolean getNextJoke(int id) {
		// Stays true unless the lookup finds no row.
		boolean result = true;
		Log.v("PATH", "next id " + id);

		FavoritesDBAdapter mDB = new FavoritesDBAdapter(this);
		mDB.open();
		Log.v("PATH", " id last " + id);
		// Columns are read by position: 0 is the favourite id, 1 the title, 2 the content and 3 a
		// combined id.
		Cursor mCursor = mDB.getJoke(id);
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			this.favoritesId = mCursor.getString(0);
			this.title = mCursor.getString(1);
			this.content = mCursor.getString(2);
			// Column 3 joins the category id and the joke id with a dot, for example "12.345",
			// which splits into category "12" and joke "345".
			String idAndCategoryId = mCursor.getString(3);
			this.jokeId = getJokeID(idAndCategoryId);
			this.categoryId = getCategoryID(idAndCategoryId);
			mDB.close();
		} else {
			mDB.close();
			result = false;
		}
		mCursor.close();
		return result;
	}

	private void customWebView() {
		// Blank lines, meaning two CRLFs with zero to five spaces or a tab between them, become
		// paragraph breaks. If any were found, the remaining single CRLFs are dropped so the lines
		// of a paragraph join; otherwise each CRLF becomes a line break. Example:
		// "A\r\nB\r\n\r\nC" becomes "A\r\nB<br/><br/>C" and then "AB<br/><br/>C".
		String temp = this.content.replaceAll("\r\n\r\n", "<br/><br/>")
				.replaceAll("\r\n \r\n", "<br/><br/>")
				.replaceAll("\r\n  \r\n", "<br/><br/>")
				.replaceAll("\r\n   \r\n", "<br/><br/>")
				.replaceAll("\r\n    \r\n", "<br/><br/>")
				.replaceAll("\r\n     \r\n", "<br/><br/>")
				.replaceAll("\r\n\t\r\n", "<br/>\t<br/>");

		if ( temp.contains("<br/><br/>")||temp.contains("<br/>\t<br/>") ){
			temp=temp.replaceAll("\r\n","");
		}else{
			temp=temp.replaceAll("\r\n","<br/>");
		}
		// Reads the shared ConstStrings values on every call, so a saved setting shows on the next
		// render. With size 16 and spacing 1.5 the style contains "font-size:16;line-height:1.5em;".
		temp = "<p style='text-align:" 		+ ConstStrings.TEXT_ALIGNMENT 
				+ ";font-family:" 			+ ConstStrings.FONT_FAMILY 
				+ ";font-weight:" 			+ ConstStrings.FONT_WEIGHT 
				+ ";font-size:"				+ ConstStrings.FONT_SIZE 
				+ ";line-height:" 			+ ConstStrings.LINE_SPACING
				+ "em;'>" 					+ temp + "</p>";
		// Appends a trailing line break after the styled paragraph.
		temp = temp +"<br/>";
		this.description = "<html><body>"
				+ temp + "</body></html>";
	}

	/**
	 * Called from onStart and from every Save. It rebuilds description first and then loads it
	 * with no base URL over a transparent background.
	 */
	private void showDescription() {
		WebView wvDescription = (WebView) findViewById(R.id.favorites_webview_content);
		customWebView();
		wvDescription.setBackgroundColor(Color.TRANSPARENT);
		wvDescription.loadDataWithBaseURL(null, this.description, "text/html",
				"UTF-8", null);
	}

	/**
	 * Returns the part before the last dot, so "1.2.345" gives "1.2"; the string must contain a
	 * dot for substring to accept the end index.
	 */
	private String getCategoryID(String id) {
		return id.substring(0, id.lastIndexOf("."));
	}

	/**
	 * Returns the part after the last dot: "12.345" gives "345", and a string with no dot is
	 * returned whole, since the start index becomes -1 + 1 = 0.
	 */
	private String getJokeID(String id) {
		return id.substring(id.lastIndexOf(".")+1, id.length());
	}

	@Override
	public void onDestroy() {
		// Any exception while cancelling the timer or clearing references is ignored, so
		// super.onDestroy always runs.
		try {
			Log.v("Messages", "Destroy");
			timer.cancel();
			buttonShareMail = null;
			tvTitle = null;
			buttonNext = null;
			buttonPrevious = null;
			buttonNextDisable = null;
			buttonPreviousDisable = null;
			buttonSettings = null;
			alert = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Finishes the activity on the back key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets a shared static flag before finishing; an onResume such as the one below clears
			// it and answers it with an ad.
			AdsPopupCommon.isExitFromFavoriteDetail = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only one flag is handled per resume, and the browser flag is checked first; if both are
		// set, the other stays set for a later resume. Both branches make the same
		// popup-or-interstitial choice.
		if (AdsPopupCommon.isExitFromBrowser) {
			AdsPopupCommon.isExitFromBrowser = false;
			Log.d("popupads", "tryShowPopupAds");
			if (!AdsPopupCommon.isAppDisable) {
				tryShowPopupAds();
			} else {
				AdsPopupCommon.tryShowInterstitialAd();
			}
		}else if (AdsPopupCommon.isExitFromFavoriteDetail) {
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
		// A single run after a delay of 2000 ms. The task runs on the Timer's background thread,
		// so it only posts a message and leaves the UI work to timerHandler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(1);
			}
		}, 2000);
	}

	/**
	 * Does nothing when offline or when AdsPopupCommon.COUNT_SECONDS is 300 or less. Otherwise it
	 * shows the popup if isAdsExistOnDB is false; if it is true, it advances with
	 * getNextAdsPopupObj, checks again, and falls back to the interstitial.
	 */
	private void tryShowPopupAds() {
		CommonUtils cms = new CommonUtils(this);
		if (cms.isOnline()) {
			if (AdsPopupCommon.COUNT_SECONDS > 300) {
				if (!adsPopupCommon.isAdsExistOnDB()){
					adsPopupCommon.showPopupAds();
				} else {
					adsPopupCommon.getNextAdsPopupObj();
					if (!adsPopupCommon.isAdsExistOnDB()){
						adsPopupCommon.showPopupAds();
					} else {
						AdsPopupCommon.tryShowInterstitialAd();
					}
				}
			}
		}
	}

	/**
	 * Each listener callback logs, and every one except the failure callback also sends a Flurry
	 * event carrying the app name and store name.
	 */
	private void loadAd() {
		// load AdMob banner
		final AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
				Log.d(TAG, "onReceiveAd");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onReceiveAd", parameters);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.
				Log.d(TAG, "onFailedToReceiveAd");
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when an ad opens an overlay that covers
				// the screen.
				Log.d(TAG, "onPresentScreen");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onPresentScreen", parameters);
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when the user is about to return to the
				// app after tapping on an ad.
				Log.d(TAG, "onDismissScreen");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onDismissScreen", parameters);
			}

			@Override
			public void onAdLeftApplication() {
				// Code to be executed when the user has left the app.
				Log.d(TAG, "onLeaveApplication");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onLeaveApplication", parameters);
			}
		});

		// create ad and load ad
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR)
				.build();
		adView.loadAd(adRequest);
	}
}
