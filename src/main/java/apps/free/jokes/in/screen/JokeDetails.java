/*
 * Shows one joke from a jokes database in a WebView, with previous/next navigation, a favorites
 * button, sharing, font and layout settings, and ads. onCreate reads the joke and its context from
 * the intent extras into fields, and onStart rebuilds the screen from those fields. Navigation
 * calls getNextJoke, which overwrites Id, title and content in place, and then calls onStart again
 * to redraw. The settings dialogs edit tmp copies and write them into static ConstStrings values
 * on Save, after which showDescription rebuilds the HTML. A Timer posts message 1 to timerHandler
 * two seconds after creation to try a popup ad on the UI thread.
 */
package apps.free.jokes.in.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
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
import apps.free.jokes.in.database.JokesDBAdapter;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;
import apps.free.jokes.in.marketing.facebook.FacebookActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for every button wired in onCreate, and the fields Id,
 * title and content always describe the joke currently on screen.
 */
public class JokeDetails extends Activity implements View.OnClickListener {
	static final String TAG = "Joke";
	private Button btnAddFavorites;
	private Button btnAddedLabel;
	private Button btnShareMail;
	private Button btnNext;
	private Button btnPrevious;
	private Button btnNextDisable;
	private Button btnPreviousDisable;
	private Button btnSettings;
	private TextView tvTitle;
	/**
	 * Id holds the joke id as text, and onStart and onClick parse it with Integer.parseInt, so it
	 * must hold a number.
	 */
	private String Id;
	private String title;
	private String content;
	/**
	 * Every JokesDBAdapter created here is opened with this path, which onCreate replaces with the
	 * "pathdb" extra.
	 */
	private String pathdb = "";
	private String categoryId;
	private String description;
	/**
	 * Comma-separated joke ids taken from the "listAcceptedRecipes" extra, which onStart splits
	 * into listAcceptedJokes; for example "3,7,12" gives first id 3 and last id 12.
	 */
	private String strListAcceptedJokes;
	private String[] listAcceptedJokes;
	Context context;
	private AlertDialog alert;
	/**
	 * The tmp fields are working copies used by the settings dialogs; each menu tap resets them
	 * from ConstStrings, and Save copies one of them back.
	 */
	private String tmpFONT_WEIGHT = "normal";
	private String tmpFONT_FAMILY = "default";
	private double tmpLINE_SPACING = 1.5;
	private String tmpTEXT_ALIGNMENT = "left";
	private int tmpFONT_SIZE = 16;
	/**
	 * setFontFamily maps each of these names by its index, so the order must stay MONOSPACE,
	 * NORMAL, SANS_SERIF, SERIF.
	 */
	private String[] font = { "MONOSPACE", "NORMAL", "SANS_SERIF", "SERIF" };
	private AdsPopupCommon adsPopupCommon;
	/**
	 * The Handler is created with the activity, so handleMessage runs on the UI thread even though
	 * the Timer fires on its own background thread.
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is the only message sent here, by setTimerShowPopupAds.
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
	 * onDestroy cancels this timer, so a task still pending when the activity is destroyed never
	 * runs.
	 */
	private Timer timer = new Timer();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_details);
		context = this;

		loadAd();

		// adsPopupCommon is created before the timer is scheduled because tryShowPopupAds uses it
		// when the message arrives.
		adsPopupCommon = new AdsPopupCommon(this);
		// auto show popup ads after 2s
		setTimerShowPopupAds();

		// get extras from previous activity
		Bundle bd = this.getIntent().getExtras();
		// The extras bundle must be present, and "listAcceptedRecipes" must not be null, because
		// onStart calls equals on it.
		Id = bd.getString("Id");
		title = bd.getString("Title");
		content = bd.getString("Content");
		categoryId = bd.getString("CategoryID");
		pathdb = bd.getString("pathdb");
		strListAcceptedJokes = bd.getString("listAcceptedRecipes");
		
		// init UI
		tvTitle = (TextView) findViewById(R.id.joke_details_joke_name);
		btnAddedLabel = (Button) findViewById(R.id.joke_details_addedfavorites_label);
		btnAddFavorites = (Button) findViewById(R.id.joke_details_addfavorites_button);
		btnNext = (Button) findViewById(R.id.joke_details_title_next_enable_button);
		btnPrevious = (Button) findViewById(R.id.joke_details_title_previous_enable_button);
		btnNextDisable = (Button) findViewById(R.id.joke_details_title_next_disable_button);
		btnPreviousDisable = (Button) findViewById(R.id.joke_details_title_previous_disable_button);
		btnSettings = (Button) findViewById(R.id.joke_details_title_settings_button);
		btnShareMail = (Button) findViewById(R.id.joke_details_email_button);

		// Only these five buttons go to onClick; the added label and the disabled previous/next
		// buttons get no listener here.
		btnAddFavorites.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		btnShareMail.setOnClickListener(this);
	}

	// Flurry
	public void onStart() {
		// onStart runs both as a lifecycle step and as a direct call after each navigation, so the
		// whole block, including the Flurry session start, repeats for every joke shown.
		super.onStart();
		// Your Flurry API key
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// An empty list gives null, which makes isFirstAcceptedJoke and isLastAcceptedJoke return
		// false.
		if (!strListAcceptedJokes.equals("")) {
			listAcceptedJokes = strListAcceptedJokes.split(",");
		} else {
			listAcceptedJokes = null;
		}

		this.tvTitle.setText(this.title);
		// The favorites key joins category and id with a dot; for example, category "4" and id
		// "17" give "4.17".
		this.processAddFavorites(categoryId + "." + Id);

		// Previous is enabled only when the joke is neither the table's first row nor the first
		// accepted id; with the list "3,7,12" and Id "3", the disabled button shows.
		if (!isFirstJoke(Id) && !isFirstAcceptedJoke(Integer.parseInt(Id))) {
			this.btnPrevious.setVisibility(View.VISIBLE);
			this.btnPreviousDisable.setVisibility(View.GONE);
		} else {
			this.btnPrevious.setVisibility(View.GONE);
			this.btnPreviousDisable.setVisibility(View.VISIBLE);
		}

		// The same rule applies for Next, checked against the table's last row and the last
		// accepted id.
		if (!isLastJoke(Id) && !isLastAcceptedJoke(Integer.parseInt(Id))) {
			this.btnNext.setVisibility(View.VISIBLE);
			this.btnNextDisable.setVisibility(View.GONE);
		} else {
			this.btnNext.setVisibility(View.GONE);
			this.btnNextDisable.setVisibility(View.VISIBLE);
		}

		// The joke is drawn last so the WebView uses the fields set just above.
		showDescription();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	// add current joke to favorites list
	public void addToFavorites() {
		// Each call opens and closes its own adapter, so no connection outlives the method.
		FavoritesDBAdapter mDB = new FavoritesDBAdapter(this);
		mDB.open();

		// The key takes the same "category.id" form that processAddFavorites checks, so the button
		// state matches after saving.
		String key = categoryId + "." + Id;
		// format time
		String timeNow = getTimeNow("yyyy-MM-dd HH:mm");

		mDB.createJoke(title, content, timeNow, key);

		mDB.close();
	}

	// get time now
	public String getTimeNow(String dateFormat) {
		// Formats the current moment in the default time zone and locale; the pattern used for
		// favorites gives minute precision.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(cal.getTime());
	}

	// check exist in favorites table
	public boolean checkExistInFavorites(String key) {
		FavoritesDBAdapter mDB = new FavoritesDBAdapter(this);
		mDB.open();
		// The lookup uses the current categoryId and Id fields.
		String keystore = categoryId + "." + Id;
		Cursor cursor = mDB.checkExist(keystore);
		boolean exists;
		// Any matching row counts as existing, and the adapter is closed in both branches before
		// the cursor is closed.
		if (cursor.getCount() == 0) {
			mDB.close();
			exists = false;
		} else {
			mDB.close();
			exists = true;
		}
		cursor.close();
		return exists;
	}

	// process add Favorites
	public void processAddFavorites(final String key) {
		// Exactly one of the add button and the added label is visible after this call.
		if (this.checkExistInFavorites(key)) {
			btnAddFavorites.setVisibility(View.GONE);
			btnAddedLabel.setVisibility(View.VISIBLE);
		} else {
			btnAddFavorites.setVisibility(View.VISIBLE);
			btnAddedLabel.setVisibility(View.GONE);
		}
	}

	// map a font name to its Typeface
	public Typeface setFontFamily(String fontName) {
		// Matching is case-sensitive against the font array, and a name not in it returns null.
		Typeface font = null;
		if (fontName.equals(this.font[0])) {
			font = Typeface.MONOSPACE;
		} else if (fontName.equals(this.font[1])) {
			font = Typeface.DEFAULT;
		} else if (fontName.equals(this.font[2])) {
			font = Typeface.SANS_SERIF;
		} else if (fontName.equals(this.font[3])) {
			font = Typeface.SERIF;
		}
		return font;
	}

	// map a font weight name to a Typeface style
	public int setFontWeight(String fontWeight) {
		// An unrecognized name gives Typeface.NORMAL.
		int weight = Typeface.NORMAL;
		// equalsIgnoreCase lets "BOLD" or "Bold" match, and any other value, such as "lighter",
		// keeps Typeface.NORMAL.
		if (fontWeight.equalsIgnoreCase("normal")) {
			weight = Typeface.NORMAL;
		} else if (fontWeight.equalsIgnoreCase("italic")) {
			weight = Typeface.ITALIC;
		} else if (fontWeight.equalsIgnoreCase("bold")) {
			weight = Typeface.BOLD;
		}
		return weight;
	}

	@Override
	public void onClick(View v) {

		// The id is parsed once per click; getNextJoke may then replace the Id field while this
		// local keeps the starting value.
		int Id_i = Integer.parseInt(Id);

		switch (v.getId()) {
		// next
		case R.id.joke_details_title_next_enable_button:
			// Example: from id 17, 18 is tried first; if it is missing, 19, 20 and so on are tried
			// until one loads or nextId reaches 5000, which is tried once more. A successful
			// getNextJoke has already replaced the fields, and onStart redraws.
			int nextId = Id_i + 1;
			if (getNextJoke(nextId)) {
				this.onStart();
			} else {
				// skip missing ids, up to 5000
				while (!getNextJoke(nextId) && ++nextId != 5000) {
				}
				if (getNextJoke(nextId)) {
					this.onStart();
				}
			}
			break;

		// previous
		case R.id.joke_details_title_previous_enable_button:
			// The scan runs downward the same way: it stops at the first id that loads, or when
			// prevId reaches 0, which is then tried once.
			int prevId = Id_i - 1;
			if (getNextJoke(prevId)) {
				this.onStart();
			} else {
				// skip missing ids, down to 0
				while (!getNextJoke(prevId) && --prevId != 0) {
				}
				if (getNextJoke(prevId)) {
					this.onStart();
				}
			}
			break;

		// settings
		case R.id.joke_details_title_settings_button:
			// The top menu is kept in the alert field so that Cancel in any sub-dialog can show it
			// again.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			final CharSequence[] choiceItems = { "Font Family", "Font Size",
					"Font Weight", "Line Spacing", "Text Alignment" };

			builder.setTitle("Font and layout settings");

			builder.setItems(choiceItems, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog.Builder builder;
					// Resetting every tmp copy from ConstStrings here drops any unsaved choice
					// left from an earlier sub-dialog.
					tmpFONT_FAMILY = ConstStrings.FONT_FAMILY;
					tmpFONT_SIZE = ConstStrings.FONT_SIZE;
					tmpFONT_WEIGHT = ConstStrings.FONT_WEIGHT;
					tmpLINE_SPACING = ConstStrings.LINE_SPACING;
					tmpTEXT_ALIGNMENT = ConstStrings.TEXT_ALIGNMENT;

					switch (which) {
					// font family
					case 0:

						int indexFontFamily;

						// This picks the preselected radio item from the stored family, and any
						// value not matched by these checks preselects item 3, Monospace.
						if (ConstStrings.FONT_FAMILY == "default") {
							indexFontFamily = 0;
						} else if (ConstStrings.FONT_FAMILY == "serif") {
							indexFontFamily = 1;
						} else if (ConstStrings.FONT_FAMILY == "sans-serif") {
							indexFontFamily = 2;
						} else
							indexFontFamily = 3;

						builder = new AlertDialog.Builder(JokeDetails.this);

						CharSequence[] choiceItemFontFamily = {
								"Default", "Serif",
								"Sans-serif", "Monospace" };

						builder.setTitle("Choose a Font Family")
								.setCancelable(false)
								.setSingleChoiceItems(choiceItemFontFamily,
										indexFontFamily,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// which is the tapped item's index, and each value
												// stored is a CSS family name that customWebView
												// writes into the style.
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
								.setPositiveButton(
										"Save",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Save stores the tmp field: the shown setting, or
												// the choice made in this dialog.
												ConstStrings.FONT_FAMILY = tmpFONT_FAMILY;
												// Redraws at once so the saved family shows without
												// leaving the screen.
												showDescription();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Cancel leaves ConstStrings unchanged and reopens
												// the top settings menu.
												dialog.cancel();
												alert.show();
											}
										});
						AlertDialog alert0 = builder.create();
						alert0.show();
						break;

					// Font Size
					case 1:
						// A new seek bar view is inflated each time the size dialog opens, so no
						// state carries over from a previous opening.
						LayoutInflater factory = LayoutInflater
								.from(JokeDetails.this);
						final View fontSizeView = factory.inflate(
								R.layout.fontsize_setting, null);

						SeekBar seekBar = (SeekBar) fontSizeView
								.findViewById(R.id.seekbar);

						// The bar holds size minus 10, so a stored size of 16 shows as progress 6,
						// and onProgressChanged adds the 10 back.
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
								seekBarValue.setText(String.valueOf(progress+10));
								// If the bar is never moved, tmpFONT_SIZE keeps the stored size
								// from the reset, so Save writes back the same value.
								tmpFONT_SIZE = progress + 10;
							}
						});

						AlertDialog.Builder builderFontSize = new AlertDialog.Builder(
								JokeDetails.this);
						builderFontSize
								.setTitle("Choose a Font Size")
								.setCancelable(false)
								.setView(fontSizeView)
								.setPositiveButton(
										"Save",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Only Save updates the shared size, and
												// showDescription then redraws with it.
												ConstStrings.FONT_SIZE = tmpFONT_SIZE;
												showDescription();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						AlertDialog alert1 = builderFontSize.create();
						alert1.show();

						break;
					// Font Weight
					case 2:

						final CharSequence[] choiceItemFontWeight = { "Lighter",
								"Normal", "Bold" };

						// Item 1, Normal, stays preselected when the stored weight matches none of
						// the three checks.
						int indexFontWeight = 1;

						// These weight values go straight into the CSS font-weight in
						// customWebView.
						if (ConstStrings.FONT_WEIGHT == "lighter") {
							indexFontWeight = 0;
						} else if (ConstStrings.FONT_WEIGHT == "normal") {
							indexFontWeight = 1;
						} else if (ConstStrings.FONT_WEIGHT == "bold") {
							indexFontWeight = 2;
						}

						AlertDialog.Builder builderFontWeight = new AlertDialog.Builder(
								JokeDetails.this);

						builderFontWeight
								.setTitle("Choose a Font Weight")
								.setCancelable(false)
								.setSingleChoiceItems(choiceItemFontWeight,
										indexFontWeight,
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
								.setPositiveButton(
										"Save",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												ConstStrings.FONT_WEIGHT = tmpFONT_WEIGHT;
												showDescription();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						AlertDialog alert2 = builderFontWeight.create();
						alert2.show();
						break;

					// Line Spacing
					case 3:

						final CharSequence[] choiceItemLineSpacing = { "1.0",
								"1.1", "1.2", "1.3", "1.4", "1.5", "1.6", "1.7",
								"1.8", "1.9", "2.0" };

						AlertDialog.Builder builderLineSpacing = new AlertDialog.Builder(
								JokeDetails.this);

						builderLineSpacing
								.setTitle("Choose a Line Spacing")
								.setCancelable(false)
								.setSingleChoiceItems(
										choiceItemLineSpacing,
										(int) (ConstStrings.LINE_SPACING
												* 10 - 10),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Each index maps to 1.0 plus a tenth of the index,
												// for example index 3 gives 1.3.
												switch (which) {
												case 0:
													tmpLINE_SPACING = 1.0;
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
													tmpLINE_SPACING = 2.0;
													break;

												// An index outside 0 to 10 falls back to 1.5.
												default:
													tmpLINE_SPACING = 1.5;
													break;
												}
											}
										})
								.setPositiveButton(
										"Save",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												ConstStrings.LINE_SPACING = tmpLINE_SPACING;
												showDescription();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						AlertDialog alert3 = builderLineSpacing.create();
						alert3.show();
						break;
					// "Text Alignment"
					default:
						// The stored alignment sets the preselected item, and any value other than
						// "left" or "justify" preselects Right.
						String textAlignment = ConstStrings.TEXT_ALIGNMENT;
						int index = 0;

						if (textAlignment == "left") {
							index = 0;
						} else if (textAlignment == "justify") {
							index = 1;
						} else
							index = 2;

						AlertDialog.Builder builderTextAlignment = new AlertDialog.Builder(
								JokeDetails.this);
						// "Default" in this list stands for the CSS value "left".
						final CharSequence[] choiceItemTextAlignment = {
								"Default", "Justify", "Right" };

						builderTextAlignment
								.setTitle("Choose a Text Alignment")
								.setCancelable(false)
								.setSingleChoiceItems(choiceItemTextAlignment,
										index,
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
								.setPositiveButton(
										"Save",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												ConstStrings.TEXT_ALIGNMENT = tmpTEXT_ALIGNMENT;
												showDescription();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						AlertDialog alert4 = builderTextAlignment.create();
						alert4.show();
						break;
					}
				}
			});

			// The created menu is stored before it is shown, so the sub-dialogs' Cancel handlers
			// can reach it.
			alert = builder.create();
			alert.show();
			break;

		// Share
		case R.id.joke_details_email_button:
			// flurry
			Log.d("flurry", "ShareClick");
			// Each tap on Share logs a Flurry event tagged with the app name.
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("AppName", ConstStrings.APP_NAME);
			FlurryAgent.onEvent("ShareClick", parameters);

			// go to share page
			Intent intent = new Intent(this, FacebookActivity.class);
			// The share text reaches FacebookActivity through its static fields, so they must be
			// set before startActivity.
			FacebookActivity.FACEBOOK_SHARE_CAPTION = title;
			FacebookActivity.FACEBOOK_SHARE_DESCRIPTION = content;
			startActivity(intent);

			break;

		case R.id.joke_details_addfavorites_button:
			// After saving, the label is shown directly without another database check.
			addToFavorites();
			btnAddedLabel.setVisibility(View.VISIBLE);
			btnAddFavorites.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Compares column 0 of the first row from getAllFields with Id as text, and it expects at
	 * least one row to be present.
	 */
	private boolean isFirstJoke(String Id) {
		boolean bol = false;
		String firstId;

		// database
		JokesDBAdapter mDB = new JokesDBAdapter(this, pathdb);
		mDB.open();

		Cursor mCursor = mDB.getAllFields();
		mCursor.moveToFirst();
		// check
		firstId = mCursor.getString(0);
		mCursor.close();
		// The adapter is closed in both branches, after the cursor.
		if (firstId.equals(Id)) {
			mDB.close();
			bol = true;
		} else {
			mDB.close();
		}
		return bol;
	}

	/**
	 * Works like isFirstJoke but reads the last row of the same query.
	 */
	private boolean isLastJoke(String Id) {
		boolean bol = false;
		String lastId;
		// database
		JokesDBAdapter mDB = new JokesDBAdapter(this, pathdb);
		mDB.open();

		Cursor mCursor = mDB.getAllFields();
		mCursor.moveToLast();
		// check
		lastId = mCursor.getString(0);
		mCursor.close();
		if (lastId.equals(Id)) {
			mDB.close();
			bol = true;
		} else
			mDB.close();
		return bol;
	}

	/**
	 * Loads the single joke with this id; when found, it replaces Id, title and content, and when
	 * not found, it leaves them unchanged and returns false. categoryId is never changed here.
	 */
	public boolean getNextJoke(int NextId) {
		Boolean isNext = false;

		JokesDBAdapter mDB = new JokesDBAdapter(this, pathdb);
		mDB.open();

		Cursor mCursor = mDB.getAllFields(NextId);
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			Id = mCursor.getString(0);
			title = mCursor.getString(1);
			// trim means a title of only spaces also becomes "No Title".
			if (("").equals(title.trim()))
				title = "No Title";
			content = mCursor.getString(2);
			isNext = true;
		}
		mCursor.close();
		mDB.close();
		return isNext;
	}

	// custom joke content for webview
	private void customWebView() {
		// A blank line, meaning CRLF, then zero to five spaces or a tab, then CRLF, becomes a
		// paragraph break.
		String temp = content.replaceAll("\r\n\r\n", "<br/><br/>")
				.replaceAll("\r\n \r\n", "<br/><br/>")
				.replaceAll("\r\n  \r\n", "<br/><br/>")
				.replaceAll("\r\n   \r\n", "<br/><br/>")
				.replaceAll("\r\n    \r\n", "<br/><br/>")
				.replaceAll("\r\n     \r\n", "<br/><br/>")
				.replaceAll("\r\n\t\r\n", "<br/>\t<br/>");
		// Example: "A\r\n\r\nB\r\nC" becomes "A<br/><br/>BC" because the text has paragraph breaks
		// and single CRLFs are dropped, while "A\r\nB" becomes "A<br/>B".
		if (temp.contains("<br/><br/>") || temp.contains("<br/>\t<br/>")) {
			temp = temp.replaceAll("\r\n", "");
		} else {
			temp = temp.replaceAll("\r\n", "<br/>");
		}
		// apply css for webview
		temp = "<p style='text-align:" + ConstStrings.TEXT_ALIGNMENT + ";"
				+ "font-family:" + ConstStrings.FONT_FAMILY + ";"
				+ "font-weight:" + ConstStrings.FONT_WEIGHT + ";"
				+ "font-size:" + ConstStrings.FONT_SIZE + ";line-height:"
				+ ConstStrings.LINE_SPACING + "em;" + "'>" + temp + "</p>";
		// add more 1 line at bottom joke content
		temp += "<br/>";
		// The finished page is stored in description for showDescription to load.
		description = "<html><body>" + temp + "</body></html>";
	}

	// show joke description
	private void showDescription() {
		// customWebView must run before the load because it builds description from the current
		// content and settings.
		WebView wvDescription = (WebView) findViewById(R.id.webview_content);
		customWebView();
		wvDescription.setBackgroundColor(Color.TRANSPARENT);
		// The HTML is loaded as UTF-8 with no base URL, and the transparent background lets the
		// layout behind it show through.
		wvDescription.loadDataWithBaseURL(null, description, "text/html",
				"UTF-8", null);
	}

	// check is first Accepted Joke
	private boolean isFirstAcceptedJoke(int id) {
		Boolean isFirst = false;
		if (this.listAcceptedJokes != null) {
			// Parses the first accepted id, so each entry must be a number or parseInt throws.
			if (id == Integer.parseInt(this.listAcceptedJokes[0])) {
				isFirst = true;
			}
		}
		return isFirst;
	}

	// check is last Accepted Joke
	private boolean isLastAcceptedJoke(int id) {
		Boolean isLast = false;
		if (this.listAcceptedJokes != null) {
			// Compares with the last entry of the split list.
			if (id == Integer.parseInt(this.listAcceptedJokes[this.listAcceptedJokes.length - 1])) {
				isLast = true;
			}
		}
		return isLast;
	}

	@Override
	public void onDestroy() {
		try {
			Log.v("Messages", "Destroy");
			// Cancelling the timer stops a popup task that has not yet fired, and the whole block
			// is wrapped so that an exception cannot stop super.onDestroy.
			timer.cancel();
			btnAddFavorites = null;
			btnAddedLabel = null;
			btnShareMail = null;
			tvTitle = null;
			btnNext = null;
			btnPrevious = null;
			btnNextDisable = null;
			btnPreviousDisable = null;
			btnSettings = null;
			alert = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity and still passes the key on to super.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each flag is cleared before the ad attempt so one return triggers it only once, and when
		// both flags are set only the first is handled on this resume.
		if (AdsPopupCommon.isExitFromBrowser) {
			AdsPopupCommon.isExitFromBrowser = false;
			Log.d("popupads", "tryShowPopupAds");
			// load popup ads
			if (!AdsPopupCommon.isAppDisable) {
				tryShowPopupAds();
			} else {
				AdsPopupCommon.tryShowInterstitialAd();
			}
		} else if (AdsPopupCommon.isExitFromFavoriteDetail) {
			AdsPopupCommon.isExitFromFavoriteDetail = false;
			Log.d("popupads", "tryShowPopupAds");
			// load popup ads
			if (!AdsPopupCommon.isAppDisable) {
				tryShowPopupAds();
			} else {
				AdsPopupCommon.tryShowInterstitialAd();
			}
		}
	}

	// set timer for send auto ads popup msg to handle

	private void setTimerShowPopupAds() {
		// The task runs on the Timer's thread, so it only posts message 1 and leaves all UI work
		// to timerHandler.
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(1);
			}
		}, 2000);// 2s
	}

	// Process ads popup, if it is online and time period > 5 minutes so show it
	private void tryShowPopupAds() {

		// showPopupAds runs only when the device is online and COUNT_SECONDS exceeds 300, and then
		// only if isAdsExistOnDB returns false, either at once or after getNextAdsPopupObj.
		CommonUtils mCommon = new CommonUtils(this);
		if (mCommon.isOnline()) {
			if (AdsPopupCommon.COUNT_SECONDS > 300L) {
				// check is exist record show it
				if (adsPopupCommon.isAdsExistOnDB()) {
					adsPopupCommon.getNextAdsPopupObj();
					// check again
					if (!adsPopupCommon.isAdsExistOnDB()) {
						adsPopupCommon.showPopupAds();
					}
				} else {
					// if not, get ads information
					adsPopupCommon.showPopupAds();
				}
			}
		}

	}

	private void loadAd() {
		// Admob ads listener
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) findViewById(R.id.adView);
		// Each ad callback logs, and all but the failure callback send a Flurry event with the app
		// and store names.
		adView.setAdListener(new AdListener() {

			public void onAdLoaded() {
				Log.d(TAG, "onReceiveAd");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onReceiveAd", parameters);
			}

			public void onAdFailedToLoad(int reason) {
				Log.d(TAG, "onFailedToReceiveAd");
			}

			public void onAdOpened() {
				Log.d(TAG, "onPresentScreen");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onPresentScreen", parameters);
			}

			public void onAdClosed() {
				Log.d(TAG, "onDismissScreen");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);
				parameters.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onDismissScreen", parameters);
			}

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
				.addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR).build();
		adView.loadAd(adRequest);
	}

}
