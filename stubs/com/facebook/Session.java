// Stand-in for the Facebook SDK (not the real library). openForPublish asks for login by
// starting LOGIN_ACTION for result (nothing answers it on a test host: the test gives the
// result); onActivityResult then opens the session on RESULT_OK, with the permissions the result
// lists as granted (all that were asked for when it lists none), otherwise it closes it.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {

	/** Request code of the login result. */
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	/** Action of the login Intent, with extras "application_id" and "permissions" (string list). */
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";

	private static Session activeSession;

	private final String applicationId;
	private SessionState state = SessionState.CREATED;
	private StatusCallback callback;
	private List<String> permissions = new ArrayList<String>();

	private Session(String applicationId) {
		this.applicationId = applicationId;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public void openForPublish(OpenRequest request) {
		callback = request.callback;
		permissions = request.permissions;
		setState(SessionState.OPENING, null);
		Intent login = new Intent(LOGIN_ACTION);
		login.putExtra("application_id", applicationId);
		login.putStringArrayListExtra("permissions", new ArrayList<String>(request.permissions));
		request.activity.startActivityForResult(login, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	/** True when the result answers this session's pending login. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || state != SessionState.OPENING) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			if (data != null && data.hasExtra("permissions")) {
				permissions = data.getStringArrayListExtra("permissions");
			}
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt failed"));
		}
		return true;
	}

	private void setState(SessionState state, Exception exception) {
		this.state = state;
		callback.call(this, state, exception);
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {

		private String applicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(applicationId);
		}
	}

	public static class OpenRequest {

		private final Activity activity;
		private StatusCallback callback;
		private List<String> permissions;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}
}
