package apps.free.jokes.in.marketing.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.net.URLEncoder;

/**
 * WebView showing the like-button plugin page. When the stored session is not valid, a touch
 * starts a login instead of reaching the page.
 */
public class Like extends WebView {
	
	private Facebook facebook = null;
	
	private String uri = "";
	
	private boolean initializing = false;
	private WebViewClient client = new WebViewClient();
	
	private Activity activity = null;
	
	public Like(Context context) {
		// The WebView is built on the application context. The Activity itself is kept separately
		// for authorize and for preferences.
		super(context.getApplicationContext());
		initialize(context);
	}

	public Like(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
		initialize(context);
	}

	public Like(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
		initialize(context);
	}
	
	/**
	 * Set up application key in order to generate "like" button
	 * @param applicationKey
	 * @return Current like instance
	 */
	public Like setApplicationKey(String applicationKey) {
		facebook = new Facebook(applicationKey);
		
		return this;
	}
	
	/**
	 * The URI to like
	 * @param uri
	 * @return Current like instance
	 */
	public Like setUriToLike(String uri) {
		this.uri = uri;
		
		return this;
	}
	
	/**
	 * If all is good...load the button
	 */
	public void load() {
		// Both a key and a non-empty URI are required; otherwise nothing is loaded.
		if (facebook != null && uri.length() > 0) {
			// Restore previous session
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	        // Restores what onComplete saved. An expiry of 0 means nothing was saved, so the
	        // Facebook object's own expiry is left alone.
	        String access_token = prefs.getString("access_token", null);
	        long expires = prefs.getLong("access_expires", 0);
	        if(access_token != null) {
	        	facebook.setAccessToken(access_token);
	        }
	        if(expires != 0) {
	        	facebook.setAccessExpires(expires);
	        }
			
			loadForLikeUrl();
		}
	}
	
	private void initialize(Context context) throws IllegalArgumentException {
		// authorize needs an Activity, so any other context is rejected at construction.
		if (context == null || !(context instanceof Activity)) {
			throw new IllegalArgumentException("You must use Activity as FacebookLike context");
		}
		
		activity = (Activity) context;
		// Transparent background so only the plugin button shows.
		setBackgroundColor(Color.TRANSPARENT);
		getSettings().setJavaScriptEnabled(true);
		setFocusable(true);
		setFocusableInTouchMode(false);
		setWebViewClient(client);
	}
	
	private void loadForLikeUrl() {
		// This copy is only logged. loadUrl builds the identical string, so both must change
		// together. href is URL-encoded so characters in the liked URI stay inside that one
		// parameter.
		String url = "http://www.facebook.com/plugins/like.php?"
		+"api_key="+facebook.getAppId()
		+"&extended_social_context=false"
		+"&font=arial"
		+"&layout=button_count"
		+"&locale=en_US"
		+"&node_type=link"
		+"&sdk=joey"
		+"&send=false"
		+"&show_faces=false"
		+"&width=450"
		+"&href="+URLEncoder.encode(uri);
		Log.d("url", url);
		loadUrl("http://www.facebook.com/plugins/like.php?"
			+"api_key="+facebook.getAppId()
			+"&extended_social_context=false"
			+"&font=arial"
			+"&layout=button_count"
			+"&locale=en_US"
			+"&node_type=link"
			+"&sdk=joey"
			+"&send=false"
			+"&show_faces=false"
			+"&width=450"
			+"&href="+URLEncoder.encode(uri));
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		// A focus change, such as the login dialog closing, re-enables touch handling even if no
		// listener callback arrived.
		initializing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a login is in progress, every touch is swallowed.
		if (!initializing) {
			if (!facebook.isSessionValid()) {
				initializing = true;
				
				// Empty permission list. Every outcome clears initializing so the next touch can
				// try again.
				facebook.authorize(activity, new String[] {}, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
		            @Override
		            public void onFacebookError(FacebookError error) {
		            	initializing = false;
		            }
		            
		            @Override
		            public void onError(DialogError e) {
		            	initializing = false;
		            }
		            
		            @Override
		            public void onCancel() {
		            	initializing = false;
		            }

		            @Override
		            public void onComplete(Bundle values) {
		                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		                editor.putString("access_token", facebook.getAccessToken());
		                editor.putLong("access_expires", facebook.getAccessExpires());
		                editor.commit();
		                
		            	// The tap that triggered login was consumed, so the client clicks the
		            	// button once the reloaded page finishes.
		            	client.setClickAfterLoad(true);
		            	loadForLikeUrl();
		            	
		            	initializing = false;
		            }
		        });
				
				// The touch that starts login is not passed to the page.
				return false;
			}
			return super.onTouchEvent(event);
		}
		return false;
	}
}
