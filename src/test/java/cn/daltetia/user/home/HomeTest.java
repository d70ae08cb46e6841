/*
 * Tests the home screen. setUp starts the shared server, sets the location.* system properties
 * that the home screen's location lookup reports, builds the home activity and waits for its four
 * tab pages. tearDown clears those properties so later tests start without them. The tests cover
 * the city shown, switching tabs with each tab's title and bars, the orders tab's login gate,
 * leaving with two back presses, and the city list screen.
 */
package cn.daltetia.user.home;

import static cn.daltetia.user.TestSupport.click;
import static cn.daltetia.user.TestSupport.lastToast;
import static cn.daltetia.user.TestSupport.newPhone;
import static cn.daltetia.user.TestSupport.type;
import static cn.daltetia.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.daltetia.user.TestSupport;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.login.YYCLoginActivity;
import cn.daltetia.user.widget.CustomViewPager;
import stubserver.StubServer;

import com.garlero.xchell.user.R;

/** The home screen: the located city, the tabs with the orders tab's login gate, leaving, and the city list. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private StubServer server;
	private YYCHomeManager home;
	/**
	 * Read to see which tab page is current.
	 */
	private CustomViewPager pager;

	@Before
	public void setUp() {
		server = TestSupport.start();
		// The location stand-in reports this fix when the home screen starts it.
		System.setProperty("location.latitude", "31.23");
		System.setProperty("location.longitude", "121.47");
		System.setProperty("location.city", "上海市");
		home = Robolectric.buildActivity(YYCHomeManager.class).setup().get();
		pager = (CustomViewPager) home.findViewById(R.id.home_manager_pager);
		// Waiting for four pages makes sure every tab exists before the tests click them.
		waitUntil("the tab pages", () -> pager.getChildCount() == 4);
	}

	@After
	public void tearDown() {
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
		System.clearProperty("location.city");
	}

	@Test
	public void tabsSwitchAndTheOrdersTabAsksForALoginThatThenOpensIt() {
		assertEquals("上海市", text(R.id.yyc_home_main_city));
		click(home, R.id.home_manager_discover);
		// Discover is page 1. The later clicks show that main is 0, orders is 2 and own is 3.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(home.findViewById(R.id.home_manager_discover).isSelected());
		assertFalse(home.findViewById(R.id.home_manager_main).isSelected());
		assertEquals(home.getString(R.string.yyc_home_discover), text(R.id.yyc_home_textview));
		// Away from the main tab the location button is hidden but keeps its space (INVISIBLE, not
		// GONE).
		assertEquals(View.INVISIBLE, home.findViewById(R.id.yyc_home_main_location).getVisibility());

		// No session: the orders tab stays shut and the login screen opens with login_type 1.
		click(home, R.id.home_manager_indent);
		// The pager stays on discover because the orders tab is refused without a session.
		assertEquals(1, pager.getCurrentItem());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(YYCLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("login_type", -1));

		// Logging in there brings the orders tab with its pending/history bar.
		final String phone = newPhone();
		// The login screen is built from the intent the home screen sent, so it carries login_type
		// 1.
		YYCLoginActivity login = Robolectric.buildActivity(YYCLoginActivity.class, next).setup().get();
		type(login, R.id.login_phone, phone);
		click(login, R.id.login_get_passward);
		waitUntil("the verify code", () -> server.lastCode(phone) != null);
		type(login, R.id.login_passward, server.lastCode(phone));
		click(login, R.id.login_sure_layout);
		// Success shows on the home activity, not the login one: the pager moves to the orders tab
		// by itself.
		waitUntil("the orders tab", () -> pager.getCurrentItem() == 2);
		assertTrue(home.findViewById(R.id.home_manager_indent).isSelected());
		assertEquals(View.VISIBLE, home.findViewById(R.id.yyc_home_indent_bar).getVisibility());
		// On the orders tab the indent bar takes the place of the main header, which is GONE
		// rather than just hidden.
		assertEquals(View.GONE, home.findViewById(R.id.yyc_home_main).getVisibility());

		click(home, R.id.home_manager_own);
		assertEquals(3, pager.getCurrentItem());
		// Leaving the orders tab removes its bar again.
		assertEquals(View.GONE, home.findViewById(R.id.yyc_home_indent_bar).getVisibility());
		click(home, R.id.home_manager_indent);
		assertEquals(2, pager.getCurrentItem());
		click(home, R.id.home_manager_main);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(home.getString(R.string.yyc_yyc), text(R.id.yyc_home_textview));
		assertEquals(View.VISIBLE, home.findViewById(R.id.yyc_home_main_location).getVisibility());

		// Back once warns, back again within 2 s leaves.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// onKeyDown is called directly instead of being dispatched, so no view gets the key first.
		assertEquals(home.getString(R.string.two_quit), lastToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void theCityScreenShowsTheLocatedCityAndTheServersCities() {
		click(home, R.id.yyc_home_main_location);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(YYCLocationActivity.class.getName(), next.getComponent().getClassName());
		YYCLocationActivity cities = Robolectric.buildActivity(YYCLocationActivity.class, next).setup().get();
		final GridView grid = (GridView) cities.findViewById(R.id.home_location_gridview);
		// The wait is on the grid's adapter, which is only present once the city list has arrived.
		waitUntil("dict/deptList", () -> grid.getAdapter() != null);
		assertEquals("上海市", ((TextView) cities.findViewById(R.id.home_location_city)).getText().toString());
		// Three cities come back from the server; position 2 is the third of them.
		assertEquals(3, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(2, null, grid);
		assertEquals("广州市", ((TextView) row.findViewById(R.id.home_location_item_city)).getText().toString());
		// Picking a city closes the city screen.
		grid.performItemClick(row, 2, 2);
		assertTrue(cities.isFinishing());
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void aFixWithoutACityKeepsTheCityItHad() {
		// With the city property cleared, the new fix has no city. getmCity must still return the
		// city that setUp's home screen stored.
		System.clearProperty("location.city");
		Robolectric.buildActivity(YYCHomeManager.class).setup();
		// One 20 ms step lets the location result reach the new activity before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals("上海市", YYCUserApplication.getInstance().getmCity());
	}
}
