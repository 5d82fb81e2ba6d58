// Stand-in for the old Facebook Android SDK (not the real library): only the type, which
// Facebook.DialogListener names; the stand-in's sign-in never fails with it.
package com.facebook.android;

public class DialogError extends Throwable {
}
