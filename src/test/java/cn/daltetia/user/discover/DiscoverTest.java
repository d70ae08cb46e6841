/*
 * Tests the discover tab of the home screen. setUp starts the shared server, builds the home
 * activity, waits until the pager holds its four tab pages and then selects the discover tab. Each
 * test clicks a row. One follows the activity the row starts. The other checks that, with no
 * active network, the row only shows a toast and starts nothing.
 */
package cn.daltetia.user.discover;

import static cn.daltetia.user.TestSupport.click;
import static cn.daltetia.user.TestSupport.lastToast;
import static cn.daltetia.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.daltetia.user.TestSupport;
import cn.daltetia.user.home.YYCHomeManager;
import cn.daltetia.user.login.YYCLoginActivity;
import cn.daltetia.user.own.YYCOwnGuideActivity;

import com.garlero.xchell.user.R;

/** The discover tab: a row opens its page in the in-app browser; without a network it only toasts. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	private YYCHomeManager home;

	@Before
	public void setUp() {
		TestSupport.start();
		home = Robolectric.buildActivity(YYCHomeManager.class).setup().get();
		// Four children means every tab page is in place before a row is clicked.
		waitUntil("the tab pages", () -> ((ViewGroup) home.findViewById(R.id.home_manager_pager)).getChildCount() == 4);
		click(home, R.id.home_manager_discover);
	}

	@Test
	public void aRowOpensItsPageWhoseBackClosesAndWhoseWashCardLinkAsksForALogin() {
		click(home, R.id.discover_fwjs_info);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(YYCOwnGuideActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric records started activities but doesn't launch them, so the page is built
		// from the captured intent.
		YYCOwnGuideActivity page = Robolectric.buildActivity(YYCOwnGuideActivity.class, next).setup().get();
		assertEquals(home.getString(R.string.discover_fwjs), ((TextView) page.findViewById(R.id.actionbar_textview)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.own_guide_webview);
		assertEquals("http://o2o.shop.example/wx/apphtml/fwjs.html?v=0520", shadowOf(web).getLastLoadedUrl());
		click(page, R.id.actionbar_back);
		assertTrue(page.isFinishing());

		// A second page is built from the same intent, because the first one has finished.
		page = Robolectric.buildActivity(YYCOwnGuideActivity.class, next).setup().get();
		web = (WebView) page.findViewById(R.id.own_guide_webview);
		// Acts as if the browser began loading a wash-card link; the page answers by starting the
		// login screen with login_type 7 and closing itself.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://washcard.com/", null);
		next = shadowOf(page).getNextStartedActivity();
		assertEquals(YYCLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getIntExtra("login_type", -1));
		assertTrue(page.isFinishing());
	}

	@Test
	public void withoutANetworkARowOnlyToasts() {
		// With no active network, the ConnectivityManager reports the device as offline to
		// anything that asks it.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(home, R.id.discover_slc_info);
		assertEquals(home.getString(R.string.network_not_user), lastToast());
		// Null means the click started no activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
