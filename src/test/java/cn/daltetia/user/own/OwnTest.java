/*
 * Robolectric tests of the me tab in YYCHomeManager and of the coupon, red-packet and about
 * screens it leads to. Each test runs after TestSupport.start and either logs in with a fresh
 * phone through TestSupport.login or stays logged out. Results are read from views, from the
 * intents the shadows record as started, and from the YYCUserApplication singleton, whose
 * consumer, coupon and car-info objects are the state these screens share. Loads finish
 * asynchronously, so every read that depends on one goes through waitUntil; the helpers at the
 * bottom wrap those waits.
 */
package cn.daltetia.user.own;

import static cn.daltetia.user.TestSupport.click;
import static cn.daltetia.user.TestSupport.lastToast;
import static cn.daltetia.user.TestSupport.login;
import static cn.daltetia.user.TestSupport.newPhone;
import static cn.daltetia.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.daltetia.user.TestSupport;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.home.YYCHomeManager;
import cn.daltetia.user.login.YYCLoginActivity;
import cn.daltetia.user.utils.PrefHelper;

import com.garlero.xchell.user.R;

/** The "me" tab: its figures, its rows, coupons, red packets, and the about screen with log out. */
@RunWith(RobolectricTestRunner.class)
public class OwnTest {
	/**
	 * Set in setUp once TestSupport.start has run; the tests read and change its domain objects
	 * directly.
	 */
	private YYCUserApplication app;

	@Before
	public void setUp() {
		TestSupport.start();
		app = YYCUserApplication.getInstance();
	}

	@Test
	public void theTabShowsTheConsumersFiguresFromItsSilentLoginAndRedrawsOnTheUpdateBroadcast() {
		String phone = newPhone();
		login(phone);
		// Dropping the consumer makes the tab fetch it again by itself. The wait needs both the
		// consumer back and the red-packet figure drawn as ¥10.0, so it fails if either part is
		// missing.
		app.setmConsumerDomain(null);
		final YYCHomeManager home = openOwnTab();
		final TextView hb = (TextView) home.findViewById(R.id.home_own_hb_view);
		waitUntil("the silent login", () -> app.getmConsumerDomain() != null && "¥10.0".equals(hb.getText().toString()));
		assertEquals(phone, ((TextView) home.findViewById(R.id.home_own_phone)).getText().toString());
		TextView coupons = (TextView) home.findViewById(R.id.home_own_yhj_view);
		assertEquals("2张", coupons.getText().toString());

		// Only the in-memory consumer changes here, so the coupon row can go from 2张 to 1张 only by
		// redrawing from that object when the update action is broadcast.
		app.getmConsumerDomain().setCouponNum(1);
		app.sendBroadcast(new Intent("data.broadcast.action.own.updatedate"));
		waitUntil("the redraw", () -> "1张".equals(coupons.getText().toString()));
	}

	/**
	 * With no login the phone row shows the un_login text. getNextStartedActivity consumes each
	 * started intent, so the second read sees the coupon screen and not the login screen again.
	 */
	@Test
	public void withoutASessionTheCardRowOpensLoginWithItsTypeAndTheCouponRowOpensTheListViewOnly() {
		YYCHomeManager home = openOwnTab();
		assertEquals(app.getString(R.string.un_login), ((TextView) home.findViewById(R.id.home_own_phone)).getText().toString());
		click(home, R.id.home_own_card_info);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(YYCLoginActivity.class.getName(), next.getComponent().getClassName());
		// getIntExtra falls back to 0, so this check on 7 and the later check on 1 fail if the
		// extra is missing.
		assertEquals(7, next.getIntExtra("login_type", 0));
		click(home, R.id.home_own_yhj_layout);
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(YYCOwnCouponActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("coupon_type", 0));
	}

	/**
	 * The same list in two modes. With coupon_type 1, which is what the tab's row sends, a tap
	 * keeps the screen open and stores nothing. With no extra, a tap closes the screen and leaves
	 * the tapped coupon in the application.
	 */
	@Test
	public void aCouponIsListedOnlyViewedFromTheTabAndPickedForThePayScreen() {
		login(newPhone());
		YYCOwnCouponActivity view = Robolectric.buildActivity(YYCOwnCouponActivity.class,
				new Intent().putExtra("coupon_type", 1)).setup().get();
		ListView list = couponList(view);
		assertEquals(2, list.getAdapter().getCount());
		tap(list, 0);
		assertFalse(view.isFinishing());
		assertNull(app.getmCouponDomain());

		YYCOwnCouponActivity pick = Robolectric.buildActivity(YYCOwnCouponActivity.class).setup().get();
		tap(couponList(pick), 0);
		assertTrue(pick.isFinishing());
		assertEquals("新用户5元优惠券", app.getmCouponDomain().getName());
	}

	/**
	 * The balance shows here as 10, while the tab shows ¥10.0. Index 0 is the received list with
	 * one entry, and index 1 is the used list, which is empty.
	 */
	@Test
	public void redPacketsShowTheBalanceAndTheReceivedAndUsedListsOnTwoTabs() {
		login(newPhone());
		YYCOwnHBActivity hb = Robolectric.buildActivity(YYCOwnHBActivity.class).setup().get();
		final ListView[] lists = redPacketLists(hb);
		assertEquals(1, lists[0].getAdapter().getCount());
		assertEquals(0, lists[1].getAdapter().getCount());
		assertEquals("10", ((TextView) hb.findViewById(R.id.own_hb_all)).getText().toString());
		click(hb, R.id.own_hb_out_tab);
		assertEquals(1, ((ViewPager) hb.findViewById(R.id.own_hb_pager)).getCurrentItem());
		assertTrue(hb.findViewById(R.id.own_hb_out_tab).isSelected());

		// Opened from the red-packet notification in a new process: a session but no consumer yet.
		app.setmConsumerDomain(null);
		YYCOwnHBActivity again = Robolectric.buildActivity(YYCOwnHBActivity.class).setup().get();
		assertEquals(1, redPacketLists(again)[0].getAdapter().getCount());
	}

	@Test
	public void aboutShowsTheVersionRatesSharesAndLogsOut() {
		login(newPhone());
		// The car number is set first so the log-out step can show it emptied to "".
		app.getmCarInfoDomain().setCarNum("京A12345");
		final YYCOwnAboutActivity about = Robolectric.buildActivity(YYCOwnAboutActivity.class).setup().get();
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.setting_version)).getText().toString());
		waitUntil("consumer/lastAppPacket", () -> about.findViewById(R.id.setting_update_new).getVisibility() == View.VISIBLE);

		click(about, R.id.setting_evaluate_info);
		assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
		click(about, R.id.setting_friends_info);
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.example/apphtml/down.html"));

		// Everything is checked only after the 退出成功 toast: the three stored credentials, the
		// consumer and the car number must be cleared, and the quit row must no longer be
		// clickable.
		click(about, R.id.setting_quit);
		waitUntil("consumer/logout", () -> "退出成功".equals(lastToast()));
		assertTrue(TextUtils.isEmpty(PrefHelper.getUserSession(app)));
		assertTrue(TextUtils.isEmpty(PrefHelper.getUserPhone(app)));
		assertTrue(TextUtils.isEmpty(PrefHelper.getUserCode(app)));
		assertNull(app.getmConsumerDomain());
		assertEquals("", app.getmCarInfoDomain().getCarNum());
		assertFalse(about.findViewById(R.id.setting_quit).isClickable());
	}

	/**
	 * Builds home and waits until its pager holds four page views. Then it taps the me tab, which
	 * must be page 3, the last one.
	 */
	private YYCHomeManager openOwnTab() {
		final YYCHomeManager home = Robolectric.buildActivity(YYCHomeManager.class).setup().get();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.home_manager_pager);
		waitUntil("the tabs", () -> pager.getChildCount() == 4);
		click(home, R.id.home_manager_own);
		assertEquals(3, pager.getCurrentItem());
		return home;
	}

	/**
	 * The adapter is set only once the coupon request has answered, so a non-null adapter means
	 * the list has loaded.
	 */
	private static ListView couponList(Activity activity) {
		final ListView list = (ListView) activity.findViewById(R.id.own_coupon_listview);
		waitUntil("consumer/couponObtainList", () -> list.getAdapter() != null);
		return list;
	}

	/** The received (fragment_state 0) and used (1) lists once both have loaded. */
	private static ListView[] redPacketLists(YYCOwnHBActivity hb) {
		final ListView[] lists = new ListView[2];
		// Each poll refills the slots by the fragment_state argument. A fragment with no view yet
		// is skipped, and one whose list has no adapter leaves its slot null, so the wait ends
		// only when both lists have loaded.
		waitUntil("both red-packet lists", () -> {
			for (Fragment f : hb.getSupportFragmentManager().getFragments()) {
				if (f != null && f.getView() != null) {
					ListView list = (ListView) f.getView().findViewById(R.id.own_hb_listview);
					lists[f.getArguments().getInt("fragment_state")] = list.getAdapter() == null ? null : list;
				}
			}
			return lists[0] != null && lists[1] != null;
		});
		return lists;
	}

	/**
	 * Builds a fresh row view and passes the position as both the position and the id, so the
	 * item-click listener fires as it would on a real tap.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
