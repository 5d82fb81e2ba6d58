/*
 * Walks the app's launch under Robolectric, with a stub HTTP server set as the proxy, storage
 * mounted and a connected network. FlashScreen is built, and the test idles until it starts
 * another activity. HomeScreen is then built from that intent, and then the activity that the
 * current tab's spec names. Nothing is asserted. Each screen's visible, non-empty text is printed
 * instead.
 */
package apps.free.jokes.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.free.jokes.in.marketing.common.AdsPopupCommon;
import apps.free.jokes.in.screen.FlashScreen;
import apps.free.jokes.in.screen.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * The start: launches FlashScreen as the launcher does, follows it to HomeScreen, starts the
 * current tab's activity from its intent and prints what each screen shows.
 * Run with: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StubServer server = TestSupport.startServer();
		TestSupport.mountStorage();
		TestSupport.setOnline(true);
		try {
			final FlashScreen flash = Robolectric.buildActivity(FlashScreen.class).setup().get();
			print(flash);
			// The start may be queued as main-thread work, so waitFor idles the main looper
			// between checks and fails after ten seconds.
			TestSupport.waitFor(() -> shadowOf(flash).peekNextStartedActivity() != null);
			Intent home = shadowOf(flash).getNextStartedActivity();
			HomeScreen homeScreen = Robolectric.buildActivity(HomeScreen.class, home).setup().get();
			print(homeScreen);
			homeScreen.tabHost.setCurrentTab(homeScreen.getTabHost().getCurrentTab());
			// Robolectric does not launch tab content, so the tab's intent is read here and its
			// activity is built by hand below.
			Intent tab = shadowOf(shadowOf(homeScreen.tabHost).getCurrentTabSpec()).getContentAsIntent();
			print(Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName())
					.asSubclass(Activity.class), tab).setup().get());
		} finally {
			// The popup count timer is static, so it is stopped here so that it does not run on
			// into later tests in the same JVM.
			AdsPopupCommon.onDestroyShowPopupAds();
			server.stop();
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// isShown also checks every parent's visibility, so text inside hidden containers is
		// skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// Children are visited depth first in child order, so the text prints in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
