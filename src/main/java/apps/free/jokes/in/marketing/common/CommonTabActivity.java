package apps.free.jokes.in.marketing.common;

import android.app.TabActivity;

/**
 * The TabActivity of the home screen. MarketingCommon and AdsPopupCommon call these on it.
 */
@SuppressWarnings("deprecation")
public abstract class CommonTabActivity extends TabActivity {

	/** Shows a popup ad (or the interstitial) and then ends the home activity. */
	public abstract void tryShowPopupAdsBeforeExit();

	/** Ends the home activity. */
	public abstract void onDestroyMarketingCommon();
}
