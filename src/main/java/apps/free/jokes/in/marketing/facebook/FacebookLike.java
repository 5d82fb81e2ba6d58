package apps.free.jokes.in.marketing.facebook;

import android.os.Bundle;

import apps.free.jokes.in.R;
import apps.free.jokes.in.marketing.common.CommonActivity;

public class FacebookLike  extends CommonActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view with id webview must be a Like, or the cast fails. load() shows nothing unless
		// both a key and a URI are set.
		setContentView(R.layout.facebooklike);
		
		// The application key must be set, otherwise this button won't work
		((Like) findViewById(R.id.webview))
			.setApplicationKey("YOUR_FACEBOOK_APP_ID")
			.setUriToLike("http://www.like-target.example/")
			.load();
	}
	
}
