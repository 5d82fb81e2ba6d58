/*
 * Shows the user's saved favorite jokes in a list read from a local database, lets them open one
 * in a detail screen or tick several to delete, and runs banner and popup advertising around that.
 * On each start, updateInterface rebuilds seven parallel lists from the database cursor, one entry
 * per row, and gives the titles to a new adapter. List taps and the delete dialog index those same
 * lists by position, so the lists must stay aligned with the adapter's rows. A one-shot timer
 * posts a message to the UI-thread handler two seconds after creation, and onResume repeats the
 * popup attempt when shared static flags show the user came back from a browser or the detail
 * screen.
 */
package apps.free.jokes.in.screen;

import android.app.Activity;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import apps.free.jokes.in.R;
import apps.free.jokes.in.adapters.FavoritesAdapter;
import apps.free.jokes.in.commons.CommonUtils;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.database.FavoritesDBAdapter;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Favorites extends Activity {
    private Cursor mCursor;
    private FavoritesDBAdapter mDB;
    private ListView myList;
    private FavoritesAdapter adapter;
    private Button btnDelete;
    /**
     * These seven lists are parallel: index i in every list describes the same database row,
     * filled in cursor order by getData. They start empty, so the delete button shows the "nothing
     * to delete" dialog if pressed before the first load.
     */
    private List<String> listID = new ArrayList<String>();
    private List<String> listTitle = new ArrayList<String>();
    private List<String> listContent = new ArrayList<String>();
    private List<String> listSavedTime = new ArrayList<String>();
    /**
     * Holds the row's key column, a category id and a joke id joined by a dot, which getCategoryID
     * and getJokeID split apart.
     */
    private List<String> listIDandCategoryID = new ArrayList<String>();
    private List<String> listJokeID = new ArrayList<String>();
    private List<String> listCategoryID = new ArrayList<String>();
    Context context;

    private AdsPopupCommon adsPopupCommon = null;

    /**
     * isUnlocked treats true as a purchase that the status file does not yet record, and then
     * writes that status.
     */
    boolean mIsOwned = false;

    static final String TAG = "Joke";

    /**
     * A Handler built with no looper binds to the thread that creates the activity, the main
     * thread, so the timer's background thread can hand the popup work to the UI through message
     * 1.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // isAppDisable chooses between the locally stored popup ads and an interstitial
                // ad.
                if (!AdsPopupCommon.isAppDisable) {
                    tryShowPopupAds();
                } else {
                    AdsPopupCommon.tryShowInterstitialAd();
                }
            }
        }
    };
    /**
     * Timer runs its tasks on its own background thread; onDestroy cancels it so a pending task
     * cannot fire after the screen is gone.
     */
    private Timer timer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_screen);
        context = this;

        // Must be created before the timer is scheduled, because tryShowPopupAds, reached from the
        // timer, uses this object.
        adsPopupCommon = new AdsPopupCommon(this);
        setTimerShowPopupAds();

        loadAd();

        myList = (ListView) findViewById(R.id.favorites_screen_list);
        btnDelete = (Button) findViewById(R.id.favorites_screen_delete_button);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Favorites.this);

                if (listID == null || listID.isEmpty()) {
                    builder.setTitle("Information")
                            .setMessage("There is no joke to delete.")

                            .setCancelable(false)
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Collects composite keys, not positions; the size given is only an initial
                    // capacity.
                    final List<String> selectedIdAndCategory = new ArrayList<String>(
                            listID.size());

                    // Items follow listTitle's order, so whichButton in the callback is also a
                    // valid index into listIDandCategoryID.
                    CharSequence[] items = new CharSequence[listTitle.size()];
                    items = listTitle.toArray(items);

                    builder.setTitle("Select jokes to delete")
                            .setCancelable(false)
                            .setMultiChoiceItems(items, null,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton, boolean isChecked) {
                                            // Ticking adds the row's key and unticking removes it
                                            // only if present, so each ticked key appears once.
                                            // For example, ticking then unticking the row with key
                                            // "3.17" leaves the list empty.
                                            if (isChecked) {
                                                selectedIdAndCategory
                                                        .add(listIDandCategoryID
                                                                .get(whichButton));
                                            } else {
                                                if (selectedIdAndCategory
                                                        .contains(listIDandCategoryID
                                                                .get(whichButton)))
                                                    selectedIdAndCategory
                                                            .remove(listIDandCategoryID
                                                                    .get(whichButton));
                                            }
                                        }
                                    })
                            .setPositiveButton("Delete",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // The message below says deleted only when items were
                                            // ticked and external storage is mounted, since
                                            // deleteJokes does nothing otherwise.
                                            deleteJokes(selectedIdAndCategory);
                                            if (selectedIdAndCategory.size() > 0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                                Toast toast = Toast.makeText(
                                                        Favorites.this,
                                                        "Joke(s) deleted", 2000);
                                                // Centres the toast vertically and shifts it 150
                                                // pixels down from the centre.
                                                toast.setGravity(Gravity.CENTER_VERTICAL, 0,
                                                        150);
                                                toast.show();
                                            } else {
                                                Toast toast = Toast.makeText(
                                                        Favorites.this,
                                                        "No joke(s) deleted", 2000);
                                                toast.setGravity(Gravity.CENTER_VERTICAL, 0,
                                                        150);
                                                toast.show();
                                            }
                                            // Reloads from the database so deleted rows disappear
                                            // and the parallel lists match the new adapter.
                                            updateInterface();
                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog subAlert = builder.create();
                    subAlert.show();
                }

            }
        });

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Bundle bd = new Bundle();
                // Each extra comes from the parallel lists at the tapped position, which is in
                // range because the adapter was built from listTitle during the same load.
                bd.putSerializable("Id", listID.get(position));
                bd.putSerializable("Title", listTitle.get(position));
                bd.putSerializable("Content", listContent.get(position));
                bd.putSerializable("IdAndCategoryID", listIDandCategoryID.get(position));
                bd.putSerializable("JokeID", listJokeID.get(position));
                bd.putSerializable("CategoryID", listCategoryID.get(position));
                Intent intent = new Intent(Favorites.this, FavoritesDetails.class);
                intent.putExtras(bd);
                startActivity(intent);
            }
        });

        //IAP: the public key is assembled from pieces at runtime
        String base64EncodedPublicKey = getString(R.string.base_64_encoded_public_key_prefix) + "YOUR_PUBLIC_KEY_SUFFIX";

        Log.d(TAG, "Creating IAB helper.");
    }

    /**
     * Overwrites the private status file with the single byte 1. Any file error is swallowed, so
     * the status is then simply not saved.
     */
    private void doUnlock() {
        try {
            FileOutputStream fos =
                    openFileOutput("joke_buy_status_template", Context.MODE_PRIVATE);
            fos.write(1);
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Passes Back to the containing activity, so it assumes this screen runs embedded in a
        // parent; getParent returns a container only then.
        this.getParent().onBackPressed();
    }

    /**
     * The file's first byte decides: 1 means unlocked. A missing file is created holding 0, so the
     * result is 0. Other read errors leave -1, and an empty file also reads -1. Failing the file
     * check, mIsOwned is tried; when true, doUnlock stores 1 so later calls succeed from the file
     * alone.
     */
    private boolean isUnlocked() {
        int result = -1;
        try {
            FileInputStream fis = openFileInput("joke_buy_status_template");
            result = fis.read();
            fis.close();
        } catch (FileNotFoundException e) {
            try {
                FileOutputStream fos =
                        openFileOutput("joke_buy_status_template",
                                Context.MODE_PRIVATE);
                fos.write(0);
                fos.close();
                result = 0;
            } catch (FileNotFoundException e1) {
            } catch (IOException e1) {
            }
        } catch (IOException e) {

        }
        if (result == 1) {
            Log.d(TAG, "Be unlocked. Status saved on the device");
            return true;
        }

        if (mIsOwned) {   //Owned. Purchased
            Log.d(TAG, "Be bought. Because of reinstalling app, Status do not save on the device");
            doUnlock();
            return true;
        }

        return false;
    }

    private void refreshUI() {

    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts the analytics session, closed again by onEndSession in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // Reloads on every start so changes made in the detail screen show up when the user
        // returns.
        updateInterface();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * getDataFromDB must run first because it replaces the list objects; the new adapter then
     * holds the fresh listTitle reference.
     */
    private void updateInterface() {
        getDataFromDB();
        adapter = new FavoritesAdapter(this, listTitle);
        myList.setAdapter(adapter);
    }

    /**
     * Deletes only while external storage is mounted; otherwise it does nothing, which the Delete
     * button's message relies on. The database is opened and closed within each call.
     */
    private void deleteJokes(List<String> listDeleted) {
        String SDcardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(SDcardState)) {
            // open the database
            mDB = new FavoritesDBAdapter(this);
            mDB.open();
            mDB.deleteFavorites(listDeleted);
            // close the database
            mDB.close();
        }
    }

    /**
     * Column map: 0 id, 1 title, 2 content, 3 composite key, 4 saved time. Each call appends
     * exactly one element to each of the seven lists, keeping them the same length.
     */
    public void getData(Cursor c) {
        listID.add(c.getString(0));
        listTitle.add(c.getString(1));
        listContent.add(c.getString(2));
        listSavedTime.add(c.getString(4));
        listIDandCategoryID.add(c.getString(3));
        listJokeID.add(getJokeID(c.getString(3)));
        listCategoryID.add(getCategoryID(c.getString(3)));
    }

    /**
     * Replaces the lists with new objects rather than clearing them, then fills them in the order
     * getAllJokesByTitle returns rows.
     */
    public void getDataFromDB() {
        listID = new ArrayList<String>();
        listTitle = new ArrayList<String>();
        listContent = new ArrayList<String>();
        listSavedTime = new ArrayList<String>();
        listIDandCategoryID = new ArrayList<String>();
        listJokeID = new ArrayList<String>();
        listCategoryID = new ArrayList<String>();
        mDB = new FavoritesDBAdapter(this);
        mDB.open();
        mCursor = mDB.getAllJokesByTitle();
        // The count check keeps an empty cursor out of the loop; the do-while handles the first
        // row and stops once moveToNext returns false.
        if (mCursor.getCount() != 0) {
            mCursor.moveToFirst();
            do {
                getData(mCursor);
            } while (mCursor.moveToNext());
        }
        // The cursor is closed before its database.
        mCursor.close();
        mDB.close();
    }

    /**
     * Takes everything before the last dot, so "12.345" gives "12" and "1.2.3" gives "1.2". A key
     * with no dot makes lastIndexOf return -1, and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    private String getCategoryID(String key) {
        return key.substring(0, key.lastIndexOf("."));
    }

    /**
     * Takes everything after the last dot, so "12.345" gives "345". A key with no dot gives the
     * whole key, since -1 + 1 is 0.
     */
    private String getJokeID(String key) {
        return key.substring(key.lastIndexOf(".") + 1, key.length());
    }

    @Override
    protected void onDestroy() {
        try {
            Log.v("Messages", "Destroy");
            // Discards the pending popup task so the handler gets no message after destruction.
            timer.cancel();
            mDB = null;
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These static flags are set on other screens and cleared here before showing, so each
        // return triggers one popup attempt. Because of the else-if, the browser flag wins; if
        // both are set, the detail flag waits for the next resume.
        if (AdsPopupCommon.isExitFromBrowser) {
            AdsPopupCommon.isExitFromBrowser = false;
            Log.d("popupads", "tryShowPopupAds");
            if (!AdsPopupCommon.isAppDisable) {
                tryShowPopupAds();
            } else {
                AdsPopupCommon.tryShowInterstitialAd();
            }
        } else if (AdsPopupCommon.isExitFromFavoriteDetail) { //from Favorite detail screen
            AdsPopupCommon.isExitFromFavoriteDetail = false;
            Log.d("popupads", "tryShowPopupAds");

            if (!AdsPopupCommon.isAppDisable) {
                tryShowPopupAds();
            } else {
                AdsPopupCommon.tryShowInterstitialAd();
            }
        }
    }

    /*
     * posts a message after 2 seconds to try showing popup ads
     */
    private void setTimerShowPopupAds() {
        // The task runs on the timer's thread, so it only posts message 1; the showing happens in
        // timerHandler on the main thread. It is scheduled once and does not repeat.
        TimerTask popupAdsTask = new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(1);
            }
        };

        timer.schedule(popupAdsTask, 2000);
    }

    private void tryShowPopupAds() {

        if (new CommonUtils(this).isOnline()) {
            // Needs a network connection and a counter above 300, which the existing comment reads
            // as five minutes.
            if (AdsPopupCommon.COUNT_SECONDS > 300) {    // 5 minute
                // check if exist gird ads from db
                if (!adsPopupCommon.isAdsExistOnDB()) {
                    adsPopupCommon.showPopupAds();
                } else {
                    // retrieve data from db for next ads
                    adsPopupCommon.getNextAdsPopupObj();

                    if (!adsPopupCommon.isAdsExistOnDB()) {
                        adsPopupCommon.showPopupAds();
                    }
                }
            }
        }
    }

    /**
     * Every listener callback logs, and all but the failure callback also send an analytics event
     * tagged with the app and store names. The request marks the emulator as a test device.
     */
    private void loadAd() {
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onReceiveAd");

                // Log Flurry
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("AppName", ConstStrings.APP_NAME);
                parameters.put("Store", ConstStrings.STORE_NAME);
                FlurryAgent.onEvent("onReceiveAd", parameters);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                Log.d(TAG, "onFailedToReceiveAd");
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onPresentScreen");

                //Log Flurry
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("AppName", ConstStrings.APP_NAME);
                parameters.put("Store", ConstStrings.STORE_NAME);
                FlurryAgent.onEvent("onPresentScreen", parameters);
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onDismissScreen");

                //Log Flurry
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("AppName", ConstStrings.APP_NAME);
                parameters.put("Store", ConstStrings.STORE_NAME);
                FlurryAgent.onEvent("onDismissScreen", parameters);
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG, "onLeaveApplication");

                //Log Flurry
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("AppName", ConstStrings.APP_NAME);
                parameters.put("Store", ConstStrings.STORE_NAME);
                FlurryAgent.onEvent("onLeaveApplication", parameters);
            }

        });

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR)
                .build();
        adView.loadAd(adRequest);
    }
}
