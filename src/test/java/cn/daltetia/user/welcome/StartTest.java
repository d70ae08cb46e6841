/*
 * Runs the start flow from the manifest's launcher activity. On a first start it must lead to the
 * guide, whose last page has a button that opens YYCHomeManager; a later launch must go straight
 * to home. TestSupport.start runs only once, so the second launch sees whatever state the first
 * run left.
 */
package cn.daltetia.user.welcome;

import static cn.daltetia.user.TestSupport.start;
import static cn.daltetia.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.daltetia.user.home.YYCHomeManager;

import com.garlero.xchell.user.R;

/** The start job: launcher, first-run guide, home screen, and a later start without the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheGuideWhoseLastPageOpensHomeAndTheNextStartSkipsIt() throws Exception {
		start();
		Intent next = startFromLauncher();
		assertEquals(YYCGuideActivity.class.getName(), next.getComponent().getClassName());

		YYCGuideActivity guide = Robolectric.buildActivity(YYCGuideActivity.class, next).setup().get();
		final ViewPager pager = (ViewPager) guide.findViewById(R.id.yyc_guide_pager);
		waitUntil("the guide's pages", () -> pager.getChildCount() == 4);
		assertEquals(4, pager.getAdapter().getCount());
		// ViewPager adds child views in the order it creates them, not by page index. The button
		// is therefore found by its visibility: only the last page is expected to show it.
		pager.setCurrentItem(3);
		View start = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.guide_tiyan_layout);
			if (button.getVisibility() == View.VISIBLE)
				start = button;
		}
		assertNotNull("the last page shows its button", start);
		start.performClick();
		Intent home = shadowOf(guide).getNextStartedActivity();
		assertEquals(YYCHomeManager.class.getName(), home.getComponent().getClassName());
		Robolectric.buildActivity(YYCHomeManager.class, home).setup();

		assertEquals(YYCHomeManager.class.getName(), startFromLauncher().getComponent().getClassName());
	}

	/** Opens the manifest's launcher activity and returns the screen it goes on to. */
	private Intent startFromLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent resolves to the activity the manifest marks as MAIN and LAUNCHER. Its
		// class is loaded by name, so the test never has to name the welcome activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
		// Peeking leaves the started intent in place for the getNextStartedActivity call that
		// returns it.
		waitUntil("the next screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		return shadowOf(welcome).getNextStartedActivity();
	}
}
