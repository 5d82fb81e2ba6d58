// Stand-in for the Facebook SDK (not the real library): the answer to a kept request.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	/** Null unless the request failed; a failed request has no graph object. */
	public FacebookRequestError getError() {
		return error;
	}
}
