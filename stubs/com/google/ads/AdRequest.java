// Stand-in for the old Google AdMob library (not the real library): only the emulator's
// test-device id the app passes on.
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
}
