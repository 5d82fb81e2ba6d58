// Stand-in for the Facebook SDK (not the real library): a request is not sent; RequestAsyncTask
// keeps it in EXECUTED and answers it with a new id.
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Request {

	/** Every request a RequestAsyncTask ran, in order. */
	public static final List<Request> EXECUTED = new ArrayList<Request>();

	public final Session session;
	public final String graphPath;
	public final Bundle parameters;
	public final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
