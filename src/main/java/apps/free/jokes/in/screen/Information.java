/*
 * Shows a list of other apps fetched page by page as XML from a web service, along with share and
 * feedback buttons, a banner ad and timed popup ads. onCreate wires the views and starts the first
 * fetch through showParserXML. showParserXML shows a progress dialog and runs ParserXML on a
 * worker thread. That thread downloads two feeds for the current from..to range, appends their
 * rows to copies of the list fields, builds a new adapter and then swaps the copies into the
 * fields. The thread posts FINISH or FAILURE to hRefresh, which on the main thread either attaches
 * the adapter or offers a retry dialog. onDestroy nulls the lists and myList, and hRefresh checks
 * myList before touching the screen.
 */
package apps.free.jokes.in.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.adapters.MoreAppsAdapter;
import apps.free.jokes.in.commons.CommonUtils;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.mailclient.FeedBackMail;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;
import apps.free.jokes.in.marketing.facebook.FacebookActivity;
import apps.free.jokes.in.parser.MoreAppsParser;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressWarnings("deprecation")
public class Information extends Activity {
	
	static final String TAG = "Joke";

	private ListView myList;
	private ProgressDialog pd;

	private Button buttonMoreApp;
     private Button buttonShareApp;
     private Button buttonFeedback;
     private TextView tvAppName;
     
     private MoreAppsAdapter moreAppsAdapter;
     /**
      * Message codes the worker thread posts to hRefresh, read there from msg.what.
      */
     private final int FINISH = 1;
     private final int FAILURE = 0;
     /**
      * Item clicks read listAppName and listUrlAppStore at the clicked position, so these lists
      * are read as parallel by index. Each one grows by one addAll per feed, in the same order.
      */
     private List<String> listIdApp = new ArrayList<String>();
     private List<String> listAppName = new ArrayList<String>();
     private List<String> listLanguage = new ArrayList<String>();
     private List<String> listDescription = new ArrayList<String>();
     private List<String> listThumbnail = new ArrayList<String>();
     private List<String> listUrlAppStore = new ArrayList<String>();
     private List<String> listScreenShotUrl = new ArrayList<String>();
     private List<String> listUrlScreenShot = new ArrayList<String>();
     
     /**
      * Window of items sent as the from and to query parameters. Each load-more click shifts both
      * by step, so the first fetch asks for 1 to 5 and the next for 6 to 10.
      */
     private int from = 1;
     private int to = 5;
     private int step = 5;
     
     private AdsPopupCommon adsPopupCommon;
     /**
      * Fires once, 2000 ms after onCreate, to try the popup ads. onDestroy cancels it.
      */
     private Timer timer;
    
     @Override  
     protected void onCreate(Bundle savedInstanceState)   {  
         super.onCreate(savedInstanceState);    
        
         setContentView(R.layout.information);
         
         //initial common ads
         adsPopupCommon = new AdsPopupCommon(this);
         //setup timer to show popup ads
         timer = new Timer();
         // Must come after the timer is created, since it schedules a task on it.
         setTimerShowPopupAds();
         
         myList = (ListView) findViewById(R.id.listApps);
         tvAppName = (TextView) findViewById(R.id.information_app_name);
         tvAppName.setText(R.string.app_name);			
         
         buttonMoreApp = (Button) findViewById(R.id.information_loadmore_button);
         buttonMoreApp.setOnClickListener(new View.OnClickListener() {
        	 
        	 public void onClick(View v) {
        		 // showParserXML runs before onCreate returns, so pd is set before any click can
        		 // arrive. While it is showing, a fetch is still in flight, and a second fetch
        		 // would run alongside it.
        		 if (pd.isShowing())
        			 return; // a page is still loading
        		 // The range moves before the fetch. New rows are appended to the existing ones,
        		 // so after one click from is 6, to is 10, and the list holds both pages.
        		 from = from + step;
        		 to = to + step;
        		 showParserXML();
        	 }
         });

         buttonShareApp = (Button) findViewById(R.id.information_share_button);
         buttonShareApp.setOnClickListener(new View.OnClickListener() {
        	 
        	 public void onClick(View v) {
        		 // Records an analytics event with the app name before starting FacebookActivity.
        		 HashMap<String, String> parameters = new HashMap<String, String>();
        		 parameters.put("AppName", ConstStrings.APP_NAME);
        		 FlurryAgent.onEvent("ShareClick", parameters);
        		 
        		 Intent intent = new Intent(Information.this, FacebookActivity.class);
        		 startActivity(intent);
                 
        	 }
         });
         
         buttonFeedback = (Button) findViewById(R.id.information_feedback_button);
         buttonFeedback.setOnClickListener(new View.OnClickListener() {
        	 
        	 public void onClick(View v) {
        		 // All feedback handling is delegated to FeedBackMail.
        		 FeedBackMail fmail = new FeedBackMail(Information.this);
                 fmail.feedbackfunction();
        	 }
         });
         
         myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

              public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                       long arg3) {
            	  
            	  HashMap<String, String> parameters = new HashMap<String, String>();
     			  // pos indexes the field lists directly; those are the same lists the current
     			  // adapter was built from.
     			  parameters.put("AppName", listAppName.get(pos));
     			  FlurryAgent.onEvent("ClickApp", parameters);

                  String urlAppStore = listUrlAppStore.get(pos); 
                  // Opens the store URL with whatever app handles ACTION_VIEW for it.
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAppStore));
                  startActivity(intent);  
              }

         });
         
         loadAd();
         // Loads the first page (from 1, to 5) and shows the progress dialog.
         showParserXML();
         
    }
    
    /**
     * Returns null for a malformed string, after printing the stack trace.
     */
    private URL getUrl(String surl)
    {
     	URL temp = null;
     	try {
 		temp = new URL(surl);
     	} catch (MalformedURLException e1) {
 		e1.printStackTrace();
     	}
     	
     	return temp;
      }
    
    public void onBackPressed() {
    	  Log.e("DevLog", "Call back at information");
           // getParent() is the hosting activity when this one is embedded, and back handling is
           // passed to it rather than handled here.
           getParent().onBackPressed();

    }
    
    public void showParserXML()
    {
    	  // The dialog is indeterminate, and pd is replaced on each call, so isShowing checks
    	  // elsewhere refer to the latest fetch.
    	  pd = ProgressDialog.show(this, "", "Please wait for few seconds..." , true);
          Thread parserThread = new Thread()
          {
               public void run()
               {
                    try {
						// Network and parsing block, which is why they run on this thread. Android
						// rejects network I/O on the main thread, and all screen updates go
						// through hRefresh.
						ParserXML();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						hRefresh.sendEmptyMessage(FAILURE);
						// Returning here skips the FINISH message, so each caught failure posts
						// just one message.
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
    
    private void ParserXML() throws IOException, ParserConfigurationException, SAXException
    {
    	// Runs on the worker thread: it fills copies, so the lists the shown adapter reads (and
    	// that onDestroy clears) stay as they are until the new adapter is set.
    	List<String> listIdApp = new ArrayList<String>(this.listIdApp), listAppName = new ArrayList<String>(this.listAppName),
    			listLanguage = new ArrayList<String>(this.listLanguage), listDescription = new ArrayList<String>(this.listDescription),
    			listThumbnail = new ArrayList<String>(this.listThumbnail), listUrlAppStore = new ArrayList<String>(this.listUrlAppStore),
    			listUrlScreenShot = new ArrayList<String>(this.listUrlScreenShot), listScreenShotUrl = new ArrayList<String>(this.listScreenShotUrl);
    	// First request: the current from and to are appended as query parameters, so with from 6
    	// and to 10 the query ends in from=6&to=10.
    	String getAppUrl = "http://adserver.example/WebServices/adSystem.asmx/GetApps?idLanguage=1&idMarket=6&user=YOUR_USER&pass=YOUR_PASSWORD&from=" + String.valueOf(from) + "&to=" + String.valueOf(to);

    	InputStream inputStream = getUrl(getAppUrl).openStream();
    	Reader reader = new InputStreamReader(inputStream, "UTF-8");
    	InputSource inputSource = new InputSource(reader);
    	// Because a Reader is supplied, the parser reads characters that the InputStreamReader has
    	// already decoded as UTF-8.
    	inputSource.setEncoding("UTF-8");
    	
         SAXParserFactory spf = SAXParserFactory.newInstance();
         SAXParser saxParser = spf.newSAXParser();
         MoreAppsParser myXMLHandler = new MoreAppsParser();
         try {
        	 // If parse throws, the finally still closes the reader, and the exception reaches
        	 // run(), which posts FAILURE.
        	 saxParser.parse(inputSource, myXMLHandler);
         } finally {
        	 reader.close();
         }
         
         // Appending after the copied rows keeps the rows already shown at their positions and
         // puts the new page at the end.
         listIdApp.addAll(myXMLHandler.getListIdApp());
  		 listAppName.addAll(myXMLHandler.getListAppName());
  		 listLanguage.addAll(myXMLHandler.getListLanguage());
  		 listDescription.addAll(myXMLHandler.getListDescription());
  		 listThumbnail.addAll(myXMLHandler.getListThumbnail());
  		 listUrlAppStore.addAll(myXMLHandler.getListUrlAppStore());
  		 listUrlScreenShot.addAll(myXMLHandler.getListUrlScreenShot());
  		 listScreenShotUrl.addAll(myXMLHandler.getListScreenShotUrl());
  	        
  		 // Second request: same range, a different category parameter. Its rows go after the first
  		 // feed's rows.
  		 String getGameUrl = "http://adserver.example/WebServices/adSystem.asmx/GetApps?idCategory=42&idMarket=6&user=YOUR_USER&pass=YOUR_PASSWORD&from=" + String.valueOf(from) + "&to=" + String.valueOf(to);
  	        
  	     inputStream = getUrl(getGameUrl).openStream();
  	        
  	     reader = new InputStreamReader(inputStream, "UTF-8");
       	 inputSource = new InputSource(reader);
       	 inputSource.setEncoding("UTF-8");
  	     saxParser = SAXParserFactory.newInstance().newSAXParser();
  	     // A separate handler, so its lists hold only this feed's items.
  	     MoreAppsParser myXMLHandlerGames = new MoreAppsParser();
  	     try {
  	    	 saxParser.parse(inputSource, myXMLHandlerGames);
  	     } finally {
  	    	 reader.close();
  	     }
  	        
  	     listIdApp.addAll(myXMLHandlerGames.getListIdApp());
  	     listAppName.addAll(myXMLHandlerGames.getListAppName());
  	     listLanguage.addAll(myXMLHandlerGames.getListLanguage());
  	     listDescription.addAll(myXMLHandlerGames.getListDescription());
  	     listThumbnail.addAll(myXMLHandlerGames.getListThumbnail());
  	     listUrlAppStore.addAll(myXMLHandlerGames.getListUrlAppStore());
  	     listUrlScreenShot.addAll(myXMLHandlerGames.getListUrlScreenShot());
  	     listScreenShotUrl.addAll(myXMLHandlerGames.getListScreenShotUrl());
  	        
  	     // Built here but attached only in updateInterface on the main thread. It receives the new
  	     // copies, which then become the fields, so the adapter and the click handler read the
  	     // same lists.
  	     moreAppsAdapter = new MoreAppsAdapter(Information.this, listAppName, listDescription, listThumbnail, listLanguage, listScreenShotUrl);
  	     // The fields change only after both feeds have parsed. An exception at any earlier step
  	     // leaves them and the displayed adapter as they were.
  	     this.listIdApp = listIdApp;
  	     this.listAppName = listAppName;
  	     this.listLanguage = listLanguage;
  	     this.listDescription = listDescription;
  	     this.listThumbnail = listThumbnail;
  	     this.listUrlAppStore = listUrlAppStore;
  	     this.listUrlScreenShot = listUrlScreenShot;
  	     this.listScreenShotUrl = listScreenShotUrl;

    }
    
    
    /**
     * A Handler built without a Looper binds to the constructing thread, here the main thread, so
     * handleMessage may touch views.
     */
    Handler hRefresh = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

                // The screen is gone (onDestroy cleared myList): nothing to show.
                if (myList == null)
                	return;
                switch (msg.what) {
                case FINISH:
                	updateInterface();
                     break;

                 case FAILURE:
                 	showServerNotResponse();
                     break;


                default:
                     break;
                }

        };
    };
    
    public void updateInterface() 
    {             
             // The progress dialog closes only here or in the failure dialog's buttons.
             pd.dismiss();
             myList.setAdapter(moreAppsAdapter);  
    }
    
    public void showServerNotResponse() 
    {       
             // Shown while pd is still up. Because it is not cancelable, the user must pick Retry
             // or Cancel.
             final AlertDialog.Builder builder = new AlertDialog.Builder(
                       this);
             builder.setTitle("Information"); 
             builder.setIcon(R.drawable.indicator_input_error);
             builder.setMessage("Server does not response")
                       .setCancelable(false)
                       .setPositiveButton("Retry",
                                 new DialogInterface.OnClickListener() 
                                 {
                                     public void onClick(
                                                final DialogInterface dialog,
                                                final int id) {
                                           dialog.cancel();
                                           // Retry dismisses the old progress dialog before
                                           // showParserXML opens a new one. from and to are
                                           // unchanged, so the same range is requested again.
                                           if (pd.isShowing())
                                                 pd.dismiss();
                                           
                                           showParserXML();
                                     }
                                 })
                       .setNegativeButton("Cancel",
                                 new DialogInterface.OnClickListener() {
                                     public void onClick(
                                                final DialogInterface dialog,
                                                final int id) {
                                           dialog.cancel();
                                           
                                           // Cancel only closes the dialogs; from and to stay as
                                           // they are.
                                           if (pd.isShowing())
                                                 pd.dismiss();
                                     }
                                 });
             final AlertDialog alert = builder.create();
             alert.show();
        
    }
    
    public void onDestroy() 
    {
		// Any exception here is swallowed so that super.onDestroy still runs.
		try
		{          
			timer.cancel();
			listIdApp=null;
			listAppName=null;
			listLanguage=null;
			listDescription=null;
			listThumbnail=null;
			listUrlAppStore=null;
			listUrlScreenShot=null;
			listScreenShotUrl=null;
			
			moreAppsAdapter=null;
			
			myList.setAdapter(null);
			// Setting this to null is what hRefresh checks: a fetch that finishes after the screen
			// is gone then returns without touching views.
			myList=null;
			buttonMoreApp=null;
			buttonShareApp=null;
			buttonFeedback=null;
			tvAppName = null;
			
			if (pd != null && pd.isShowing()) 
				pd.dismiss();
		}
		catch(Exception ex){}
		
    	super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Opens the analytics session that onStop ends, pairing the two with the visible lifetime.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }

    @Override
    protected void onStop()
    {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }
    
    @Override
	protected void onResume() 
	{
		super.onResume();
		
		// Each flag is cleared before use, so one return from the browser or the favorite detail
		// screen leads to one ad attempt. isAppDisable chooses between the popup path and the
		// interstitial.
		if(AdsPopupCommon.isExitFromBrowser)
		{
			
			AdsPopupCommon.isExitFromBrowser = false;
			Log.d("popupads", "tryShowPopupAds");
			
			if(!AdsPopupCommon.isAppDisable)
				tryShowPopupAds();
			else
				AdsPopupCommon.tryShowInterstitialAd();
		}
		else if(AdsPopupCommon.isExitFromFavoriteDetail)
		{
			AdsPopupCommon.isExitFromFavoriteDetail = false;
			Log.d("popupads", "tryShowPopupAds");
			if(!AdsPopupCommon.isAppDisable)
				tryShowPopupAds();
			else
				AdsPopupCommon.tryShowInterstitialAd();
		}
		
	}
    
    //------------------------Functions for show popup ads--------------------------------
  	private void setTimerShowPopupAds() 
  	{ 
  		// TimerTask runs on the Timer's own thread, so it only posts message 1. timerHandler then
  		// does the ad work on the main thread.
  		timer.schedule(new TimerTask() 
  		{ 
  			@Override 
  			public void run() 
  			{ 
  				timerHandler.sendEmptyMessage(1); 
  			} 
  		}, 2000); 
  	} 
  	
  	Handler timerHandler = new Handler()
  	{
  		@Override 
  		public void handleMessage(Message msg) 
  		{ 
  			if(msg.what == 1) 
  			{ 
  				if(!AdsPopupCommon.isAppDisable)
  					tryShowPopupAds();
  				else
  					AdsPopupCommon.tryShowInterstitialAd();
  			}
  		}
  	};
  	
  	private void tryShowPopupAds() 
  	{ 
  		// Nothing happens when offline.
  		if(!new CommonUtils(this).isOnline())
  			return; 
  		// Strict comparison: a count of 300 does nothing and 301 proceeds.
  		if(AdsPopupCommon.COUNT_SECONDS > 300L) 
  		{ 
  	 		// When isAdsExistOnDB is false, the popup is shown at once. Otherwise
  	 		// getNextAdsPopupObj is called and the check repeats, and the interstitial is used if
  	 		// it is still true.
  	 		if(!adsPopupCommon.isAdsExistOnDB()) 
  	 		{ 
  	 			adsPopupCommon.showPopupAds(); 
  	 		} 
  	 		else 
  	 		{ 
  				adsPopupCommon.getNextAdsPopupObj(); 
  				if(!adsPopupCommon.isAdsExistOnDB()) 
  					adsPopupCommon.showPopupAds(); 
  				else 
  					AdsPopupCommon.tryShowInterstitialAd(); 
  	 		} 
  		} 
  	}
    
    //------------------------Functions for google ads--------------------------------------
  	private void loadAd() 
  	{ 
  		AdView adView = (AdView) findViewById(R.id.adView); 
  		// The listener only logs and sends analytics events with the app and store names; a failed
  		// load is only logged.
  		adView.setAdListener(new AdListener() 
  		{ 
  			@Override 
  			public void onAdLoaded() 
  			{ 
  				Log.d(TAG,"onReceiveAd");
  				//Track Event 
  				HashMap<String, String> parameters = new HashMap<String, String>();
  				parameters.put("AppName", ConstStrings.APP_NAME); 
  				parameters.put("Store", ConstStrings.STORE_NAME);
  				FlurryAgent.onEvent("onReceiveAd", parameters); 
  			} 
  			
  			@Override 
  			public void onAdFailedToLoad(int errorCode) 
  			{ 
  				Log.d(TAG,"onFailedToReceiveAd"); 
  			} 
  			
  			@Override 
  			public void onAdOpened() 
  			{ 
  				Log.d(TAG,"onPresentScreen");
  				//Track Event 
  				HashMap<String, String> parameters = new HashMap<String, String>();
  				parameters.put("AppName", ConstStrings.APP_NAME); 
  				parameters.put("Store", ConstStrings.STORE_NAME);
  				FlurryAgent.onEvent("onPresentScreen", parameters); 
  			} 
  			
  			@Override 
  			public void onAdClosed() 
  			{ 
  				Log.d(TAG,"onDismissScreen");
  				//Track Event 
  				HashMap<String, String> parameters = new HashMap<String, String>();
  				parameters.put("AppName", ConstStrings.APP_NAME); 
  				parameters.put("Store", ConstStrings.STORE_NAME);
  				FlurryAgent.onEvent("onDismissScreen", parameters); 
  			} 
  			
  			@Override 
  			public void onAdLeftApplication() 
  			{ 
  				Log.d(TAG,"onLeaveApplication");
  				//Track Event 
  				HashMap<String, String> parameters = new HashMap<String, String>();
  				parameters.put("AppName", ConstStrings.APP_NAME); 
  				parameters.put("Store", ConstStrings.STORE_NAME);
  				FlurryAgent.onEvent("onLeaveApplication", parameters); 
  			} 
  			
  			
  		}); 
  		
  		// The emulator is registered as a test device for this request.
  		AdRequest adRequest = new AdRequest.Builder().addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR).build(); 
  		adView.loadAd(adRequest); 
  	} 

}
