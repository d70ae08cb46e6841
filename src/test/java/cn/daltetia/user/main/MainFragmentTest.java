/*
 * Exercises the home screen's main tab under Robolectric, with the server started in setUp. It
 * covers the ad carousel and the web page an ad opens, that page's order link, and the booking
 * buttons without a session. It also covers the guide and hotline buttons and the carousel
 * stopping once its screen is destroyed. Each test starts from a freshly built home screen whose
 * four tab pages are in place before anything is looked up.
 */
package cn.daltetia.user.main;

import static cn.daltetia.user.TestSupport.click;
import static cn.daltetia.user.TestSupport.login;
import static cn.daltetia.user.TestSupport.newPhone;
import static cn.daltetia.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.daltetia.user.TestSupport;
import cn.daltetia.user.adapter.YYCAdAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.home.YYCHomeManager;
import cn.daltetia.user.login.YYCLoginActivity;
import cn.daltetia.user.own.YYCOwnGuideActivity;

import com.garlero.xchell.user.R;

/** The main tab: the server's ads and the page an ad opens, the booking buttons and the hotline. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
	/**
	 * Built in setUp for every test; the closing test builds its own so it can destroy it.
	 */
	private YYCHomeManager home;

	@Before
	public void setUp() {
		TestSupport.start();
		home = Robolectric.buildActivity(YYCHomeManager.class).setup().get();
		// The pager's children appear after setup, so tests wait for all four before finding views
		// on them.
		waitUntil("the tab pages", () -> ((ViewGroup) home.findViewById(R.id.home_manager_pager)).getChildCount() == 4);
	}

	@Test
	public void theServersAdsShowAndAnAdsPageOpensTheOrderFormFromItsOrderLink() {
		final ViewPager ads = (ViewPager) home.findViewById(R.id.main_ad_pager);
		waitUntil("marketing/consumerAdList", () -> ads.getAdapter() != null);
		assertTrue(ads.getAdapter() instanceof YYCAdAdapter);
		// The focus layout holds one dot for each of the two ads served.
		assertEquals("one dot an ad", 2, ((ViewGroup) home.findViewById(R.id.main_ad_focus_layout)).getChildCount());

		// A session is set before the ad is tapped, since the order link is checked with one.
		login(newPhone());
		// Page 40 of the endless carousel is the first ad.
		((View) ads.getAdapter().instantiateItem(new FrameLayout(home), 40)).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(YYCOwnGuideActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://carwash-app.example/apphtml/xianxing.html", next.getStringExtra("web_name"));
		YYCOwnGuideActivity page = Robolectric.buildActivity(YYCOwnGuideActivity.class, next).setup().get();
		assertEquals("限行日洗车9元", ((TextView) page.findViewById(R.id.actionbar_textview)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.own_guide_webview);
		assertEquals(next.getStringExtra("web_name"), shadowOf(web).getLastLoadedUrl());

		// The page's order link, with a session, leads to the order form for the restricted-day wash.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://wash-order.example/", null);
		assertEquals(YYCFillInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// washType 1 in the shared draft, the same value the main_weather button writes.
		assertEquals(1, YYCUserApplication.getInstance().getmCarInfoDomain().getWashType());
		assertTrue(page.isFinishing());
	}

	@Test
	public void withoutASessionTheBookingButtonsAskForALoginAndTheHotlineCalls() {
		click(home, R.id.main_weather);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(YYCLoginActivity.class.getName(), next.getComponent().getClassName());
		// Both booking buttons send login_type 0 but write different wash types to the shared
		// draft: 1 for main_weather, 0 for main_xiadan.
		assertEquals(0, next.getIntExtra("login_type", -1));
		assertEquals(1, YYCUserApplication.getInstance().getmCarInfoDomain().getWashType());
		click(home, R.id.main_xiadan);
		assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("login_type", -1));
		assertEquals(0, YYCUserApplication.getInstance().getmCarInfoDomain().getWashType());

		click(home, R.id.main_task);
		// The guide button passes the own_my_guide string as web_url.
		assertEquals(home.getString(R.string.own_my_guide), shadowOf(home).getNextStartedActivity().getStringExtra("web_url"));

		click(home, R.id.main_phone);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The call starts only after the dialog is confirmed, and not at once, hence the peek
		// inside the wait.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the call", () -> shadowOf(home).peekNextStartedActivity() != null);
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, next.getAction());
		assertEquals("tel:4000000000", next.getDataString());
	}

	@Test
	public void theAdsStopTurningWhenTheHomeScreenCloses() throws InterruptedException {
		ActivityController<YYCHomeManager> controller = Robolectric.buildActivity(YYCHomeManager.class).setup();
		final YYCHomeManager closing = controller.get();
		waitUntil("marketing/consumerAdList", () -> closing.findViewById(R.id.main_ad_pager) != null
				&& ((ViewPager) closing.findViewById(R.id.main_ad_pager)).getAdapter() != null);
		ViewPager ads = (ViewPager) closing.findViewById(R.id.main_ad_pager);
		// Destroying the screen must stop the timer that turns the ad pages.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Read after the destroy has settled; a turn after this would change the value.
		int page = ads.getCurrentItem();
		Thread.sleep(5500); // past the next turn
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(page, ads.getCurrentItem());
	}
}
