// Stand-in for the Facebook SDK (not the real library): the answer to a kept request.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	/** Always null: nothing is sent, so no request fails. */
	public FacebookRequestError getError() {
		return null;
	}
}
