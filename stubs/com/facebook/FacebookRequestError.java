// Stand-in for the Facebook SDK (not the real library): only the type of Response.getError(),
// which is never made since no stand-in request fails.
package com.facebook;

public class FacebookRequestError {
}
