// Stand-in for the Facebook SDK (not the real library): the JSON body of a Response.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
