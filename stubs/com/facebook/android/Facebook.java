// Stand-in for the old Facebook Android SDK (not the real library): authorize shows no dialog;
// it signs in at once with a new token and tells the listener onComplete.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	/** Lifetime of a token authorize hands out, in seconds (60 days). */
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60;

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** A token is set and not expired (an expiry of 0 never expires). */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Calls onComplete at once with values access_token and expires_in (seconds), both strings. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME));
		setAccessToken(values.getString("access_token"));
		setAccessExpires(System.currentTimeMillis() + TOKEN_LIFETIME * 1000);
		listener.onComplete(values);
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
