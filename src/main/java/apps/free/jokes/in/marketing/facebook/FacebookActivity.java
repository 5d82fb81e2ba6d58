package apps.free.jokes.in.marketing.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.marketing.common.CommonActivity;

import com.easy.facebook.android.facebook.FBLoginManager;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a fixed promotional story to the user's feed. It first opens a publish session if none is
 * open, then closes itself once the post request completes.
 */
public class FacebookActivity extends CommonActivity {

	public static final String KODEFUNFBAPP_ID = "YOUR_FACEBOOK_APP_ID";

	static final String PENDING_REQUEST_BUNDLE_KEY = "edulab.vn:PendingRequest";

	private enum PendingAction
	{
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	private PendingAction pendingRequest;
	private WebView wv;
	private FBLoginManager fbLoginManager;
	private Session session;
	public static boolean bShareApp = true;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		CookieSyncManager.createInstance( this );

		session = createSession();

		// Share automatically once the timer runs out
		new CountDownTimer( 2000, 1000 ) {
			public void onTick( long millisUntilFinished ) {
			}

			// Fires once, about two seconds after onCreate. onTick is empty because only the end
			// of the countdown matters.
			public void onFinish() {
				shareFacebook();
			}
		}.start();

	}

	/**
	 * Reuses the process-wide active session unless there is none or it is closed. A closed
	 * session cannot be opened again, so a new one is built and made active.
	 */
	private Session createSession()
	{
		Session session = Session.getActiveSession();
		if ( session == null || session.getState().isClosed() )
		{
			session = new Session.Builder( this ).setApplicationId( KODEFUNFBAPP_ID ).build();
			Session.setActiveSession( session );
		}
		return session;
	}

	public static String FACEBOOK_SHARE_CAPTION = "Enjoy lots of Jokes from India";
	public static String FACEBOOK_SHARE_DESCRIPTION = "Thousands of India Jokes to bring a BIG smile to your face.";

	/**
	 * If the session is open, the post goes out now. Otherwise a publish login starts and
	 * POST_STATUS_UPDATE is recorded so onActivityResult can post when the login returns.
	 */
	public void shareFacebook() {
		if ( session.isOpened() )
		{
			System.out.println( "Share to wall" );
			shareToWall();
		}
		else
		{
			System.out.println( "Not open session, create new sessino" );
			Session.StatusCallback statusCallback = new Session.StatusCallback()
			{
				@Override
				public void call( Session session, SessionState state, Exception exception )
				{
					if ( exception != null )
					{
						exception.printStackTrace();
						// createSession builds a replacement only when the current session is null
						// or closed. Otherwise the same session is kept.
						FacebookActivity.this.session = createSession();
					}
				}
			};
			session.openForPublish( new Session.OpenRequest( this ).setCallback( statusCallback ).setPermissions( PERMISSIONS ) );
			pendingRequest = PendingAction.POST_STATUS_UPDATE;
		}
	}

	// share to wall ...
	private void shareToWall() {

		// The toast appears as soon as the request is queued, before the server answers.
		// onBackPressed runs only from the completion callback.
		runOnUiThread( new Runnable() {

			@Override
			public void run() {

				Bundle postParams = new Bundle();
				postParams.putString( "name", "Hahahihi - Indian Jokes" );
				postParams.putString( "caption", FACEBOOK_SHARE_CAPTION );
				postParams.putString( "description", FACEBOOK_SHARE_DESCRIPTION );
				postParams.putString( "link", ConstStrings.FACEBOOK_SHARE_LINK );
				postParams.putString( "picture", "http://media.example/MediaURL/SocialShare/JokesOffline/India_Jokes_Offline_Icon_144.png" );
				Request.Callback callback = new Request.Callback() {
					public void onCompleted( Response response ) {
						if ( response.getError() == null ) {
							JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
							try {
								graphResponse.getString( "id" );
							} catch ( JSONException e )
							{
								Log.i( "vpoint", "JSON error " + e.getMessage() );
							}
						} else {
							Log.i( "vpoint", "Post error " + response.getError().getErrorMessage() );
						}
						// Leaves the activity after the request completes, whatever the response.
						onBackPressed();
					}
				};

				Request request = new Request( session, "me/feed", postParams, HttpMethod.POST, callback );

				RequestAsyncTask task = new RequestAsyncTask( request );
				task.execute();

				Toast.makeText( getApplicationContext(), "Thanks for sharing over facebook", Toast.LENGTH_LONG ).show();

			}
		} );

		// Cleared once the post is queued, not when it completes, so a later login result does not
		// post a second time.
		pendingRequest = PendingAction.NONE;
	}

	/**
	 * publish_actions is the permission required to write to me/feed.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList( "publish_actions" );

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		if ( savedInstanceState != null )
		{
			String name = savedInstanceState.getString( PENDING_REQUEST_BUNDLE_KEY );
			if ( name != null )
			{
				// valueOf throws for an unknown name. The only names saved under this key come
				// from onSaveInstanceState, so they always match a constant.
				pendingRequest = PendingAction.valueOf( name );
			}
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		if ( outState != null )
		{
			if ( pendingRequest != null )
			{
				// Saved by enum name so a pending post survives activity recreation. A null
				// pendingRequest saves nothing.
				outState.putString( PENDING_REQUEST_BUNDLE_KEY, pendingRequest.name() );
			}
		}

	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// session.onActivityResult is true only for results that belong to the login flow. It
		// posts only when a status update is pending and the session actually opened; POST_PHOTO
		// never posts here.
		if ( session.onActivityResult( this, requestCode, resultCode, data ) )
		{
			if ( pendingRequest != PendingAction.NONE && session.getState().isOpened() && pendingRequest != PendingAction.POST_PHOTO )
			{
				shareToWall();
			}
		}
	}
}
