// Stand-in for the Facebook SDK (not the real library): on a worker thread the request is kept
// in Request.EXECUTED instead of being sent, and answered with {"id": its number there}; a POST
// whose session lacks publish_actions is refused with an error instead. The callback hears the
// Response on the main thread.
package com.facebook;

import android.os.AsyncTask;

import com.facebook.model.GraphObject;

import java.util.Collections;

import org.json.JSONObject;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {

	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		if (request.httpMethod == HttpMethod.POST && !request.session.getPermissions().contains("publish_actions")) {
			return new Response(null, new FacebookRequestError("publish_actions not granted"));
		}
		Request.EXECUTED.add(request);
		String id = String.valueOf(Request.EXECUTED.size());
		return new Response(new GraphObject(new JSONObject(Collections.singletonMap("id", id))), null);
	}

	@Override
	protected void onPostExecute(Response response) {
		request.callback.onCompleted(response);
	}
}
