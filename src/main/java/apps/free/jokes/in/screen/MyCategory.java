/*
 * Shows the categories stored in the local category database as a list, and lets the user tick
 * several in a multi-choice dialog to delete both their database rows and their folders on
 * external storage. updateUI rebuilds five parallel string lists from a cursor and hands them to
 * the list adapter. It runs on every start, after a delete and from updateScreen. The delete
 * dialog reads ListID and ListTitle by the same position, so the lists must stay aligned. A banner
 * ad loads in onCreate, analytics sessions follow onStart and onStop, and a one-shot timer plus
 * onResume decide whether to try a popup or an interstitial ad.
 */
package apps.free.jokes.in.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import apps.free.jokes.in.R;
import apps.free.jokes.in.adapters.MyCategoryAdapter;
import apps.free.jokes.in.commons.CommonUtils;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.commons.Utils;
import apps.free.jokes.in.database.CategoryDBAdapter;
import apps.free.jokes.in.database.FavoritesDBAdapter;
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

public class MyCategory extends  SampleActivity  {
	static final String TAG = "Joke";
	static final int RC_REQUEST = 20001;
	private Activity context;
	/**
	 * The five lists are parallel: index i in each holds one column of the same category row,
	 * filled in column order by addLists. updateUI replaces them with new instances rather than
	 * clearing them.
	 */
	private List<String> ListID = new ArrayList<String> ();
	private List<String> ListTitle = new ArrayList<String> ();
	private List<String> ListThumbnail = new ArrayList<String> ();
	private List<String> ListNumberOfJokes = new ArrayList<String> ();
	private List<String> ListDescription = new ArrayList<String> ();
	private CategoryDBAdapter 	mDB;
	private Cursor 			mCursor;
	private MyCategoryAdapter	myCategoryAdapter;
	private ListView listCategories;
    private Button btnDelete;
	private FavoritesDBAdapter mFavoritesDB;
	private AdsPopupCommon adsPopupCommon;
	/**
	 * Read only by isUnlocked, as a second source of ownership when the saved status byte is not
	 * 1.
	 */
	boolean mIsOwned = false;

	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycategory);
		context = this;
		//setup popup ads
		adsPopupCommon = new AdsPopupCommon(this);
		// Schedules a single popup-ad attempt 2000 ms after creation; the attempt reaches the main
		// thread through timerHandler.
		setTimerShowPopupAds();
		listCategories = (ListView) findViewById(R.id.mycategory_list);
        btnDelete = (Button) findViewById(R.id.mycategory_screen_title_delete_button);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyCategory.this);
                // With no categories the dialog would have no rows, so an information dialog is
                // shown instead.
                if(ListID != null && !ListID.isEmpty()) {
                    // Collects the IDs of ticked rows; passing null as the checked array makes
                    // every row start unticked.
                    final List<String> selectedIDs = new ArrayList<String>(ListID.size());
                    CharSequence[] items = ListTitle.toArray(new CharSequence[ListTitle.size()]);
                    builder.setTitle("Select categories to delete")
                            .setCancelable(false)
                            .setMultiChoiceItems(items, null,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                                            // whichButton is the row position, which matches
                                            // ListID because the items were built from ListTitle
                                            // in the same order; for example, ticking row 2 adds
                                            // ListID.get(2). Unticking removes that ID again, so
                                            // the list holds each ticked ID once.
                                            if (isChecked) {
                                                selectedIDs.add(ListID.get(whichButton));
                                            } else if (selectedIDs.contains(ListID.get(whichButton))) {
                                                selectedIDs.remove(ListID.get(whichButton));
                                            }
                                        }
                                    }).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // deleteJokes does nothing unless storage is mounted, and with an
                            // empty selection no folder is removed.
                            deleteJokes(selectedIDs);
                            Toast toast = null;
                            // Deleted only when rows were ticked and external storage is
                            // mounted, as deleteJokes requires.
                            if (selectedIDs.size() > 0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                toast = Toast.makeText(MyCategory.this, "Joke(s) deleted", 2000);

                            } else {
                                toast = Toast.makeText(MyCategory.this, "No joke(s) deleted", 2000);

                            }
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 150);
                            toast.show();
                            // Reloads from the database so the removed categories disappear and
                            // the next dialog indexes the new positions.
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
                else {
                    builder.setTitle("Information").setMessage("There is no category to delete.")
                            .setCancelable(false)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
	loadAd();
	}
		
	/**
	 * Persists the unlocked state as the single byte 1 in a private app file. Write errors are
	 * swallowed, so the state may simply not be saved.
	 */
	private void doUnlock()
	{
		try{
			FileOutputStream fos = openFileOutput("joke_buy_status_template", MODE_PRIVATE);
			fos.write(1);
			fos.close();
		} catch (FileNotFoundException e) {
        } catch (IOException e) {			        
		}
	}
	
	/**
	 * Reads the first byte of the status file, where 1 means unlocked. A missing file is created
	 * holding 0 so later reads find it, and any read or create failure yields -1, which counts as
	 * locked. When the byte is not 1 but mIsOwned is set, the file is rewritten to 1 through
	 * doUnlock and true is returned.
	 */
	private boolean isUnlocked()
	{
		int ch = 0;
		try{
            FileInputStream inf = openFileInput("joke_buy_status_template");
            ch = inf.read();
            inf.close();
        } catch (FileNotFoundException e) {        	
        	// if the file does not exist yet, create it to avoid future exceptions
        	try {
				FileOutputStream fos = openFileOutput("joke_buy_status_template", MODE_PRIVATE);
				ch = 0;
				fos.write(0);
				fos.close();
			} catch (FileNotFoundException e1) {
				 ch = -1;
			} catch (IOException e1) {	
				 ch = -1;
			}        			
        } catch (IOException e) {
        	ch = -1;
        }
		
        if(ch == 1)
        {
        	Log.d(TAG, "Be unlocked. Status saved on the device");
        	return true;
        }
        else
        {       
        		if(mIsOwned)
        		{
        			Log.d(TAG, "Be bought. Because of reinstalling app, Status do not save on the device");
        			doUnlock();
        			return true;
        		}
        		else
        		{
        			return false;
        		}
        }
        
    }
	
	private void refreshUI()
	{
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onStart ()
	{
		super.onStart();
		// The analytics session spans the activity's visible lifetime; onStop ends it.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		refreshUI();
		// Rebuilding on every start picks up categories added or removed while the screen was
		// hidden.
		updateUI();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Copies the cursor's current row into the lists by column position: 0 id, 1 title, 2 joke
	 * count, 3 thumbnail, 4 description. The cursor must sit on a valid row, and the query's
	 * column order must match this mapping.
	 */
	public void addLists(Cursor c){
		this.ListID.add(c.getString(0));
		this.ListTitle.add(c.getString(1));
		this.ListNumberOfJokes.add(c.getString(2));
		this.ListThumbnail.add(c.getString(3));
		this.ListDescription.add(c.getString(4));
	}
	
	/**
	 * Replaces the lists with fresh ones, opens a new database connection, copies every row of
	 * getAllJokes into them and sets a new adapter on the list view. Both branches build the same
	 * adapter, so an empty table yields an empty list. The cursor and database are closed only
	 * after the adapter is set, since the strings were already copied out.
	 */
	public void updateUI(){
		ListID = new ArrayList<String>();
		ListTitle  = new ArrayList<String>();
		ListThumbnail  = new ArrayList<String>();
		ListNumberOfJokes = new ArrayList<String>();
		ListDescription = new ArrayList<String>();
		mDB = new CategoryDBAdapter(this);
		mDB.open();
		this.mCursor = mDB.getAllJokes();
		// moveToFirst runs only when rows exist, because the do-while reads the first row before
		// it tests moveToNext.
		if(mCursor.getCount() > 0){
			mCursor.moveToFirst();
			do{
				addLists(mCursor);
			}while (mCursor.moveToNext());
			Log.v("DB", "here");
			myCategoryAdapter  = new MyCategoryAdapter(context, this, ListID, ListTitle, ListNumberOfJokes, ListThumbnail, ListDescription);
			Log.v("DB", "go here");
		} else {
			myCategoryAdapter = new MyCategoryAdapter(context, this, ListID, ListTitle, ListNumberOfJokes, ListThumbnail, ListDescription);
		}
		listCategories.setAdapter(myCategoryAdapter);
		mCursor.close();
		mDB.close();
	}

	/**
	 * Works only when external storage is mounted. It removes the selected rows through the
	 * category database, then recursively deletes each category's folder; for example, id 7 gives
	 * the storage root plus /Joke/India/Data/7. With storage unmounted, neither the rows nor the
	 * folders are touched.
	 */
	public void deleteJokes(List <String> listToDelete) {
        String SDcardState = Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(SDcardState)){
            String SDcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mDB = new CategoryDBAdapter(this);
            mDB.open();
            mDB.deleteJokes(listToDelete);
            mDB.close();
            for(String id : listToDelete) {
                String categoryPath = SDcardPath + "/Joke/India/Data" + "/" + id;
                File fileOrDirectory = new File(categoryPath);
                Utils.deleteRecursive(fileOrDirectory);
            }
        }
    }
	
	@Override
	public void updateScreen() {
		updateUI();
	}
	
	@Override
	public void onBackPressed() {
		// Back is handed to the parent activity, so this screen is expected to run embedded, as
		// getParent() is dereferenced.
		getParent().onBackPressed();
	    return;
	}

	/**
	 * Shows msg with OK and Cancel. OK logs a ClickBuy analytics event tagged with the app name
	 * and then calls BuyNow, while Cancel only dismisses.
	 */
	private void showAlert(String msg)
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("Jokes");
		 builder.setIcon(R.drawable.information_icon);
		 builder.setMessage(msg);
		 builder.setCancelable(false);
		 builder.setPositiveButton("OK",
		           new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int id) {												
	        	HashMap<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("AppName", ConstStrings.APP_NAME);
				FlurryAgent.onEvent("ClickBuy",articleParams); 
				
				BuyNow();
				
			}
		});
		 builder.setNegativeButton("Cancel",
		        new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		     dialog.cancel();
			}
			});
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	@Override
	public void showAlert2(String msg)
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("Jokes");
		 builder.setIcon(R.drawable.information_icon);			
		 builder.setMessage(msg);
		 builder.setCancelable(false);			
			
		builder.setNegativeButton("OK",
		 new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int id) {
		     dialog.cancel();		    
	        }
		}); 
		 
		 AlertDialog alert = builder.create();
		 alert.show();
	}	
	
	@Override
	protected void onDestroy() {
		try{
			Log.v("Messages", "Destroy");
			// Cancelling the timer keeps its pending task from posting to the handler once the
			// activity is gone.
			timer.cancel();
			mFavoritesDB = null;
			mDB = null;
			context = null;
			myCategoryAdapter = null;
			listCategories = null;
		} catch(Exception e) {
			Log.d(TAG, e.getMessage());		
		}
		super.onDestroy();
	}

	private void BuyNow()
	{
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Both flags are static and shared through AdsPopupCommon. Each is reset before use, so
		// one return from the browser or from favorite detail triggers one ad attempt. When
		// isAppDisable is set, an interstitial is tried instead of the popup.
		if (AdsPopupCommon.isExitFromBrowser) {
			AdsPopupCommon.isExitFromBrowser = false;
			Log.d("popupads", "tryShowPopupAds");
			if(!AdsPopupCommon.isAppDisable)
				tryShowPopupAds();
			else
				AdsPopupCommon.tryShowInterstitialAd();
		}
		else if (AdsPopupCommon.isExitFromFavoriteDetail) {
			AdsPopupCommon.isExitFromFavoriteDetail = false;
			Log.d("popupads", "tryShowPopupAds");
			if(!AdsPopupCommon.isAppDisable)
				tryShowPopupAds();
			else
				AdsPopupCommon.tryShowInterstitialAd();
		}
	}

	private Timer timer = new Timer();

	/**
	 * Created on the main thread, so messages sent from the Timer thread are handled there, where
	 * dialogs can be shown; only what == 1 is acted on.
	 */
	Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if(!AdsPopupCommon.isAppDisable)
					tryShowPopupAds();
				else
					AdsPopupCommon.tryShowInterstitialAd();
			}
		}
	};
	
	private void setTimerShowPopupAds() {
		timer.schedule(new TimerTask() {
			public void run() {
				timerHandler.sendEmptyMessage(1);
			}
		}, 2000);
	}
	/**
	 * Does nothing offline or while AdsPopupCommon.COUNT_SECONDS is 300 or less. Otherwise it
	 * shows the current popup when isAdsExistOnDB is false. When it is true, it advances with
	 * getNextAdsPopupObj and checks again, falling back to an interstitial if the next one also
	 * reports true.
	 */
	private void tryShowPopupAds() {
		 CommonUtils util = new CommonUtils(this);
	        if(util.isOnline()) {
	        	if (AdsPopupCommon.COUNT_SECONDS > 300) {
	        		if(!adsPopupCommon.isAdsExistOnDB()) {
	            	adsPopupCommon.showPopupAds();
	            }
	            else {
	            	adsPopupCommon.getNextAdsPopupObj();
	            	if(!adsPopupCommon.isAdsExistOnDB()) {
	            		adsPopupCommon.showPopupAds();
	            	}
	            	else {
	            		AdsPopupCommon.tryShowInterstitialAd();
	            	}
	            }
			} 
	        }
	}
	
	/**
	 * Attaches a listener that logs each banner lifecycle event and, for every event except a load
	 * failure, reports it to analytics with the app and store names. It then requests an ad with
	 * the emulator registered as a test device.
	 */
	private void loadAd() {
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d(TAG, "onReceiveAd");
				HashMap<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("AppName", ConstStrings.APP_NAME);
				articleParams.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onReceiveAd", articleParams);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d(TAG, "onFailedToReceiveAd");
			}

			@Override
			public void onAdOpened() {
				Log.d(TAG, "onPresentScreen");
				HashMap<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("AppName", ConstStrings.APP_NAME);
				articleParams.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onPresentScreen", articleParams);
			}

			@Override
			public void onAdClosed() {
				Log.d(TAG, "onDismissScreen");
				HashMap<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("AppName", ConstStrings.APP_NAME);
				articleParams.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onDismissScreen", articleParams);
			}

			@Override
			public void onAdLeftApplication() {
				Log.d(TAG, "onLeaveApplication");	
				HashMap<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("AppName", ConstStrings.APP_NAME);
				articleParams.put("Store", ConstStrings.STORE_NAME);
				FlurryAgent.onEvent("onLeaveApplication", articleParams);				
			}
		});

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR).build();
		adView.loadAd(adRequest);
	}
	}
