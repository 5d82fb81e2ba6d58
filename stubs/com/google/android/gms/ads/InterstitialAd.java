// Stand-in for Google Mobile Ads (not the real library): a blank full-screen ad. loadAd
// fetches nothing: on the main looper (posted) it marks the ad loaded and tells the
// listener onAdLoaded. show() shows nothing: it uses up the loaded ad, counts it in
// shownCount and tells the listener onAdOpened.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	/** How many times any interstitial was shown. */
	public static int shownCount = 0;

	private String adUnitId;
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** As the real one: an ad not loaded yet is not shown, and a shown ad must be loaded again. */
	public void show() {
		if (loaded) {
			loaded = false;
			shownCount++;
			if (listener != null) {
				listener.onAdOpened();
			}
		}
	}
}
