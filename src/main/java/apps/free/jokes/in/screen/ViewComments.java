/*
 * Loads pages of comments for a category from a web service and shows them in a list, while also
 * running banner and popup ads and analytics sessions. showParserXML builds the URL for the
 * current page window, shows a progress dialog and starts a thread that runs ParserXML. That
 * thread downloads and parses the XML, appends the result to the shared adapter and moves the
 * window forward. It then reports to hRefresh, which on the main thread either binds the adapter
 * or offers a retry dialog. onDestroy clears the lists, adapter and list view, and hRefresh checks
 * for the cleared list view.
 */
package apps.free.jokes.in.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import apps.free.jokes.in.R;
import apps.free.jokes.in.adapters.ViewCommentAdapter;
import apps.free.jokes.in.commons.CommonUtils;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;
import apps.free.jokes.in.parser.ParserGetComment;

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

/**
 * Pages only move forward: each successful load appends to one adapter, so earlier comments stay
 * in the list.
 */
public class ViewComments extends Activity
{
	 static final String TAG = "Joke";
	 private ViewCommentAdapter adapter;
	 public ListView listComments;
	 Context context;
	 private ProgressDialog pd;
	 /**
	  * Message codes sent to hRefresh: FINISH after a completed parse, FAILURE after a parser or
	  * IO error.
	  */
	 public final int FINISH=1;
	 public final int FAILURE=0;
	 /**
	  * These three lists are replaced on each load by the handler's lists and then passed to the
	  * adapter in the order content, rating, created-at.
	  */
	 public List<String> listCreatAt = new ArrayList<String>();
	 public List<String> listRating = new ArrayList<String>();
	 public List<String> listContent = new ArrayList<String>();
	 public Button buttonloadmore;
     private String urlViewComment = "";
     private String categoryId;
     /**
      * Paging window sent as from/to. The first request asks for 0 to 10, the next for 11 to 20,
      * then 21 to 30.
      */
     private int start = 0;
     private int end = 10;
     private int jump = 10;
     
  
     //////popup ads
     private AdsPopupCommon adsPopupCommon;
     /**
      * Fires once, two seconds after onCreate, and is cancelled in onDestroy.
      */
     private Timer timer;
     
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.viewcommentscreen);
	  context=this;
	  
	  // Must come after setContentView, because loadAd looks up the ad view in the layout.
	  loadAd();
	  
	  adsPopupCommon = new AdsPopupCommon(this);
	  // The timer has to exist before setTimerShowPopupAds schedules on it.
	  timer = new Timer(); //init timer
	  setTimerShowPopupAds();

	  // The starting intent must carry extras with an "Id" entry; getExtras returns null when
	  // there are none.
	  Bundle extras = getIntent().getExtras(); 
      categoryId = extras.getString("Id");
      
      urlViewComment = "http://jokes-service.example/wsk.asmx/GetComments?";
      listComments=(ListView)findViewById(R.id.viewcomment_list);
      // The adapter is created before the first load because ParserXML appends to it.
      adapter= new ViewCommentAdapter(this);
      showParserXML();
	 	       	  
	 }
	 
	 /**
	  * Logs the stack trace and returns null when the string is not a valid URL.
	  */
	 public URL getUrl(String surl)
	 {
		 URL temp=null;
		 try {
			 temp=new URL(surl);
		  } catch (MalformedURLException e) {
		   e.printStackTrace();
		  }
		  return temp;
	 }

	 /**
	  * Each call requests the window held in start and end at that moment, so calling it again
	  * after a success fetches the next page.
	  */
	 public void showParserXML()
	 {
	     urlViewComment = "http://jokes-service.example/wsk.asmx/GetComments?idCategory=" + categoryId + "&from=" + start + "&to=" + end +  "&user=YOUR_SERVICE_USER&pass=YOUR_SERVICE_PASSWORD";
	     // keep the service password out of the log
	     Log.v("PATH", urlViewComment.replaceFirst("pass=[^&]*", "pass=****"));

		 // Indeterminate and not cancelable; it is dismissed in updateInterface, by the retry
		 // dialog buttons or in onDestroy.
		 pd=ProgressDialog.show(this, "", "Please wait for few seconds...", true);
		 // The download and parse run off the main thread, so results reach the UI only through
		 // messages to hRefresh.
		 Thread parserThread = new Thread()
		  {
		   public void run()
		   {
		    try
		    {
		     ParserXML();
		    }
		    catch (MalformedURLException e)
		    {
		     e.printStackTrace();
		    }
		    catch (ParserConfigurationException e)
		    {
		     e.printStackTrace();
		     // The early return keeps FINISH from being sent after a failure.
		     hRefresh.sendEmptyMessage(FAILURE);
		     return;
		    }
		    catch (SAXException e)
		    {
		     e.printStackTrace();
		     hRefresh.sendEmptyMessage(FAILURE);
		     return;
		    }
		    catch (IOException e)
		    {
		     e.printStackTrace();
		     hRefresh.sendEmptyMessage(FAILURE);
		     return;
		    }
		    // Reached when ParserXML returns normally.
		    hRefresh.sendEmptyMessage(FINISH);
		    try
		    {
		     finalize();
		    }
		    catch (Throwable e)
		    {
		     e.printStackTrace();
		    }

		   }

		  };
		  parserThread.start();
	 
	 }
	 public void ParserXML() throws IOException,
	   ParserConfigurationException, SAXException
	  {
		  // the adapter as it is now: onDestroy may clear the field while the comments download
		  ViewCommentAdapter adapter = this.adapter;
		 	 SAXParserFactory spf = SAXParserFactory.newInstance();
		  // refuse external entities where the parser supports these features
		  try {
			  // setFeature throws when a feature is unsupported; the error is only printed so that
			  // parsing still goes ahead.
			  spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			  spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		  SAXParser sp = spf.newSAXParser();
		  ParserGetComment myXMLHandler = new ParserGetComment();

		  InputStream myInputStream =
			   getUrl(urlViewComment).openStream();

		  // The stream is read as UTF-8 whatever the response declares, and the input source is
		  // told the same.
		  Reader reader = new InputStreamReader(myInputStream, "UTF-8");
		  InputSource myInputSource = new InputSource(reader);
		  myInputSource.setEncoding("UTF-8");
		  try {
			  sp.parse(myInputSource, myXMLHandler);
		  } finally {
			  reader.close();
		  }
		 
		        listContent=myXMLHandler.ListContent;
		  
		  
		        listCreatAt=myXMLHandler.ListCreatAt;
		        
		        listRating=myXMLHandler.ListRating;
		        
		         // Appends this page to what is already in the adapter.
		         adapter.add( listContent,listRating,listCreatAt);

		         // Advances only after a complete parse, so a failed load leaves the window
		         // unchanged and Retry asks for the same page. With end 10 and jump 10, start
		         // becomes 11 and end becomes 20.
		         start = end + 1;
		         end = end + jump;
		       
		       
		  
	  }
	  
	  /**
	   * Runs on the main thread through hRefresh and binds the same adapter again after each page.
	   */
	  public void updateInterface()
	  {
	   pd.dismiss();
	   
	   listComments.setAdapter(adapter);
	    
	  }
		/**
		 * Created while the activity is being built, so it handles messages on the main thread's
		 * looper.
		 */
		Handler hRefresh = new Handler()
	  {
		   @Override
		   public void handleMessage(Message msg)
		   {
		    // the screen is gone (onDestroy cleared listComments): nothing to show
		    if (listComments == null)
		     return;
		    switch (msg.what)
		    {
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
	   * Setting cancelable to false forces a choice. Retry dismisses the progress dialog and
	   * starts a new load, and Cancel only dismisses it.
	   */
	  public void showServerNotResponse() {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  
		// set the title to display
			builder.setTitle("Information");
		
		// Add the icon, message and buttons
			builder.setIcon(R.drawable.indicator_input_error);
			
		builder.setMessage("Server does not response.").setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// close progressDialog
				if(pd.isShowing()){
		      		 pd.dismiss();
		      	 }
		        showParserXML();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// close progressDialog
				if(pd.isShowing()){
		      		 pd.dismiss();
		      	 }
			}
		});
		
		// Create the AlertDialog
		AlertDialog alert = builder.create();
		
		alert.show();
			
		}
	 
	  
	  
	// Clean memory
	 public void onDestroy()
	 {
	     // Every exception in this cleanup is swallowed, so super.onDestroy is always reached.
	     try{
	    	 	Log.v("Messages", "Destroy");
	    	 	timer.cancel();
	            listCreatAt=null;
	            listRating=null;
	            listContent=null;
	            if(pd.isShowing()){
		      		 pd.dismiss();
		      	 }
	       
		        adapter=null;
		        listComments.setAdapter(null);
		        // A null list view tells hRefresh the screen is gone, so late results are dropped.
		        listComments=null;
	        
	       
	    }catch(Exception e){}
	     super.onDestroy();
	 }
	 
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	
	        	// finish is called and the key is still passed to the superclass.
	        	finish();
	          
	        
	        }   
	          
	    return super.onKeyDown(keyCode, event);
	 }
	 
	 @Override
	 public void onStart() {
	     super.onStart();
	     // Paired with onEndSession in onStop, so each visible period is one analytics session.
	     FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	 }
	 
	 @Override
	    protected void onStop() {
	        super.onStop();
	        FlurryAgent.onEndSession(this);
	    }
	 
	 @Override
	    protected void onResume() {
	        super.onResume();
	        
	        //popup ads
	        if(AdsPopupCommon.isExitFromBrowser){
	        	AdsPopupCommon.isExitFromBrowser = false;
				Log.d("popupads", "tryShowPopupAds");
	    		if(!AdsPopupCommon.isAppDisable){
	    			tryShowPopupAds();
	    		}else{
	    			AdsPopupCommon.tryShowInterstitialAd();
	    		}
				        	
	        }else if(AdsPopupCommon.isExitFromFavoriteDetail){
	        	AdsPopupCommon.isExitFromFavoriteDetail = false;
				Log.d("popupads", "tryShowPopupAds");
	    		if(!AdsPopupCommon.isAppDisable){
	    			tryShowPopupAds();
	    		}else{
	    			AdsPopupCommon.tryShowInterstitialAd();
	    		}
			}
			
	 }
	 
	 /**
	  * Receives message 1 from the timer thread and does the ad work on the main thread.
	  */
	 Handler timerHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        if (msg.what == 1) //message id
		        {
					    if(!AdsPopupCommon.isAppDisable){
					    	tryShowPopupAds();
			    		}else{
			    			AdsPopupCommon.tryShowInterstitialAd();
			    		}
		        }
		    }
		};
		
		//set timer show popup ads
		private void setTimerShowPopupAds(){       
		    // Runs once after 2000 ms on the timer's own thread, which is why it only posts a
		    // message.
		    timer.schedule(new TimerTask() { // Use an anonymous class for the task
		        public void run() {
		            timerHandler.sendEmptyMessage(1);   // Send message to handler            
		        }
		    }, 2000L);
		}
		
		@SuppressWarnings("deprecation")
		private void tryShowPopupAds(){
			CommonUtils commonUtils = new CommonUtils(this);
			if(commonUtils.isOnline() && AdsPopupCommon.COUNT_SECONDS > 300L){
				if (!adsPopupCommon.isAdsExistOnDB()){
					adsPopupCommon.showPopupAds();
				}else{
					adsPopupCommon.getNextAdsPopupObj();
					if(!adsPopupCommon.isAdsExistOnDB()){
						adsPopupCommon.showPopupAds();
					}else{
						AdsPopupCommon.tryShowInterstitialAd();
					}
				}
			}				
		}
	 
	 /**
	  * Every callback logs. All callbacks except the failure one also send a Flurry event tagged
	  * with the app and store names.
	  */
	 private void loadAd(){
		 final AdView adView = (AdView) findViewById(R.id.adView);
				adView.setAdListener(new AdListener() {
					@Override
				    public void onAdLoaded() {
						Log.d(TAG, "onReceiveAd");
				        HashMap<String, String> parameters = new HashMap<String, String>();
				        parameters.put("AppName", ConstStrings.APP_NAME);
				        parameters.put("Store", ConstStrings.STORE_NAME);
				        FlurryAgent.onEvent("onReceiveAd", parameters);
				    }
					@Override
					public void onAdFailedToLoad(int errorCode) {
						Log.d(TAG, "onFailedToReceiveAd");				       
				    }
					@Override
				    public void onAdOpened() {
				        // Ad opened
						Log.d(TAG, "onPresentScreen");
				        HashMap<String, String> parameters = new HashMap<String, String>();
				        parameters.put("AppName", ConstStrings.APP_NAME);
				        parameters.put("Store", ConstStrings.STORE_NAME);
				        FlurryAgent.onEvent("onPresentScreen", parameters);
				    }
					@Override
				    public void onAdClosed() {
				        // Ad closed
						Log.d(TAG, "onDismissScreen");
				        HashMap<String, String> parameters = new HashMap<String, String>();
				        parameters.put("AppName", ConstStrings.APP_NAME);
				        parameters.put("Store", ConstStrings.STORE_NAME);
				        FlurryAgent.onEvent("onDismissScreen", parameters);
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
				// The emulator is registered as a test device for this request.
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(
						com.google.ads.AdRequest.TEST_EMULATOR).build();
				adView.loadAd(adRequest);
	 }

}
