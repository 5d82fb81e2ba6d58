/*
 * Drives the app from the splash activity to the home screen under Robolectric. It checks that the
 * progress bar shows, then waits until the splash starts the next activity and finishes.
 * HomeScreen is built from that Intent, and each of its four tabs is checked for its label and
 * content activity. Clicking the favorites button is then checked against the tab index, the
 * static CURRENT_TAB and a launch count in default shared preferences, which a second HomeScreen
 * raises to 2.
 */
package apps.free.jokes.in.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TabHost;

import apps.free.jokes.in.R;
import apps.free.jokes.in.TestSupport;
import apps.free.jokes.in.commons.ConstStrings;
import apps.free.jokes.in.marketing.common.AdsPopupCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		// Runs after each test, even one stopped by a failed assertion.
		AdsPopupCommon.onDestroyShowPopupAds();
	}

	@Test
	public void flashScreenStartsHomeWithFourTabsAndCountsLaunches() throws Exception {
		final FlashScreen flash = Robolectric.buildActivity(FlashScreen.class).setup().get();
		assertEquals(View.VISIBLE, flash.findViewById(R.id.processbar).getVisibility());
		// Polls until an activity is started; peek leaves it queued for getNextStartedActivity
		// below.
		TestSupport.waitFor(() -> shadowOf(flash).peekNextStartedActivity() != null);
		assertTrue(flash.isFinishing());
		Intent next = shadowOf(flash).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());

		HomeScreen home = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
		String[] labels = { "My Jokes", "Favorites", "Browser", "Information" };
		Class<?>[] screens = { MyCategory.class, Favorites.class, Browser.class, Information.class };
		// Index i pairs labels[i] with screens[i], in tab order 0 to 3.
		for (int i = 0; i < 4; i++) {
			home.tabHost.setCurrentTab(i);
			TabHost.TabSpec spec = shadowOf(home.tabHost).getCurrentTabSpec();
			assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
			assertEquals(screens[i].getName(),
					shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		home.findViewById(R.id.button_tab_favorites).performClick();
		// Favorites is tab 1, matching its place in the arrays above.
		assertEquals(1, home.getTabHost().getCurrentTab());
		assertEquals(1, ConstStrings.CURRENT_TAB);
		// One HomeScreen launch so far gives a count of 1.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(home)
				.getInt("apps.free.jokes.in.useappcount", 0));

		// Does the same teardown as tearDown before a second HomeScreen is built within this test.
		AdsPopupCommon.onDestroyShowPopupAds();
		// Built without the splash Intent, this second launch must raise the stored count from 1
		// to 2.
		Robolectric.buildActivity(HomeScreen.class).setup();
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getInt("apps.free.jokes.in.useappcount", 0));
	}
}
