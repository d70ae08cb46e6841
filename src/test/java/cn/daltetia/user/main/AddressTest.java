/*
 * Tests the address screens against a StubServer. The address book opens the neighbourhood picker,
 * which loads the city's list, can search it and hands the chosen neighbourhood back through
 * app-wide state; a remark is added and the address saved, as default or not, through a confirm
 * dialog. Saved addresses are then made default, deleted, and handed to the order draft on Back,
 * or picked for the order from the picker's often-used list. Other tests check that an incomplete
 * address is refused, that the book works with no consumer in memory, and that a failed or refused
 * city list dismisses the loading dialog.
 */
package cn.daltetia.user.main;

import static cn.daltetia.user.TestSupport.click;
import static cn.daltetia.user.TestSupport.lastToast;
import static cn.daltetia.user.TestSupport.login;
import static cn.daltetia.user.TestSupport.newPhone;
import static cn.daltetia.user.TestSupport.type;
import static cn.daltetia.user.TestSupport.waitUntil;
import static cn.daltetia.user.main.CarTest.answer;
import static cn.daltetia.user.main.CarTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.daltetia.user.TestSupport;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarInfoDomain;
import stubserver.StubServer;

import com.garlero.xchell.user.R;

/** Addresses: a neighbourhood searched or picked, added with a remark, made default and deleted, then picked for the order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	private StubServer server;
	private YYCUserApplication app;

	@Before
	public void setUp() {
		server = TestSupport.start();
		app = YYCUserApplication.getInstance();
	}

	@Test
	public void anAddressIsAddedMadeDefaultDeletedAndPickedForTheOrder() {
		final String phone = newPhone();
		login(phone);
		ActivityController<YYCAddAddressActivity> controller = Robolectric.buildActivity(YYCAddAddressActivity.class,
				CarTest.fromOwnTab(R.id.home_own_location_info)).setup();
		YYCAddAddressActivity book = controller.get();
		YYCAddressInfoActivity picker = openPicker(book);
		final ListView found = (ListView) picker.findViewById(R.id.address_listview);
		assertEquals(5, found.getAdapter().getCount()); // 北京市's
		type(picker, R.id.address_search_text, "天通");
		// Search results come from the server, so the list is waited for. "天通" leaves a single
		// neighbourhood.
		waitUntil("dict/neighborhoodSearchList", () -> found.getAdapter().getCount() == 1);
		tap(found, 0);
		assertTrue(picker.isFinishing());
		// The picker hands the neighbourhood back through app-wide state, which the book only
		// reads again on resume.
		controller.pause().resume();
		assertEquals("天通苑", ((TextView) book.findViewById(R.id.address_add_text)).getText().toString());
		// The positive answer saves the address as the default; the negative answer used for the
		// second one saves it without.
		save(book, "3号楼2单元", AlertDialog.BUTTON_POSITIVE);
		final ListView saved = (ListView) book.findViewById(R.id.address_add_listview);
		waitUntil("consumer/addressAdd and the list", () -> saved.getAdapter() != null && saved.getAdapter().getCount() == 1);
		assertEquals("104", addresses(phone).getJSONObject(0).getString("neighborthId"));

		// A second one, not the default, from the list that empty search text restores.
		picker = openPicker(book);
		final ListView all = (ListView) picker.findViewById(R.id.address_listview);
		type(picker, R.id.address_search_text, "望京");
		waitUntil("dict/neighborhoodSearchList", () -> all.getAdapter().getCount() == 1);
		// Empty search text brings back the full city list at once, with no server call.
		type(picker, R.id.address_search_text, "");
		assertEquals(5, all.getAdapter().getCount());
		tap(all, 1); // 方庄芳城园
		controller.pause().resume();
		save(book, "8号楼", AlertDialog.BUTTON_NEGATIVE);
		waitUntil("the two addresses", () -> saved.getAdapter().getCount() == 2);
		assertEquals("8号楼", addresses(phone).getJSONObject(1).getString("addressRemark"));

		// Tapping the second saved row and confirming makes it the default. It then moves to index
		// 0 both in the app's consumer and on the server.
		tap(saved, 1);
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil("consumer/setDefaultAddress", () -> "8号楼".equals(app.getmConsumerDomain().getAddressList().get(0).getAddressRemark()));
		assertEquals("8号楼", addresses(phone).getJSONObject(0).getString("addressRemark"));
		// After that move, index 1 holds "3号楼2单元", so the delete leaves only "8号楼".
		saved.getOnItemLongClickListener().onItemLongClick(saved, null, 1, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil("consumer/addressDelete", () -> saved.getAdapter().getCount() == 1);
		assertEquals(1, addresses(phone).size());
		// Leaving the book hands its first remaining address, here "8号楼", to the order draft.
		click(book, R.id.actionbar_back);
		CarInfoDomain draft = app.getmCarInfoDomain();
		assertEquals("8号楼", draft.getAddressRemark());

		// Picked for the order from the saved addresses.
		draft.setAddressRemark("");
		YYCAddressInfoActivity pick = Robolectric.buildActivity(YYCAddressInfoActivity.class,
				new Intent().putExtra("address_type", 0)).setup().get();
		tap((ListView) pick.findViewById(R.id.address_often_listview), 0);
		assertTrue(pick.isFinishing());
		assertEquals("8号楼", draft.getAddressRemark());
		assertEquals(addresses(phone).getJSONObject(0).getString("neighborthId"), draft.getNeighborthId());
	}

	@Test
	public void anAddressWithoutANeighbourhoodOrARemarkIsRefused() {
		login(newPhone());
		ActivityController<YYCAddAddressActivity> controller = Robolectric.buildActivity(YYCAddAddressActivity.class).setup();
		YYCAddAddressActivity book = controller.get();
		type(book, R.id.address_add_remark_view, "3号楼");
		click(book, R.id.address_add_sure);
		// A remark without a neighbourhood is refused with a toast.
		assertEquals(book.getString(R.string.fill_address_no_all), lastToast());

		tap((ListView) openPicker(book).findViewById(R.id.address_listview), 0);
		controller.pause().resume();
		type(book, R.id.address_add_remark_view, "");
		click(book, R.id.address_add_sure);
		// A neighbourhood without a remark is refused too. No confirm dialog ever opened.
		assertEquals(book.getString(R.string.fill_address_no_all), lastToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// Keys other than Back are left to the system.
		assertFalse(book.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/** Opens the neighbourhood picker from the address book and waits for the city's list. */
	private static YYCAddressInfoActivity openPicker(Activity book) {
		click(book, R.id.address_add_info);
		Intent intent = shadowOf(book).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("address_type", 0));
		YYCAddressInfoActivity picker = Robolectric.buildActivity(YYCAddressInfoActivity.class, intent).setup().get();
		final ListView list = (ListView) picker.findViewById(R.id.address_listview);
		// The picker loads the city's list asynchronously, so callers get it only once its adapter
		// is set.
		waitUntil("dict/neighborhoodList", () -> list.getAdapter() != null);
		return picker;
	}

	private static void save(Activity book, String remark, int button) {
		type(book, R.id.address_add_remark_view, remark);
		click(book, R.id.address_add_sure);
		answer(button);
	}

	private JSONArray addresses(String phone) {
		// Reads the saved addresses from the server, in the order the server keeps them.
		return server.consumer(phone).getJSONArray("addressList");
	}

	@Test
	public void theBookHandsBackItsFirstAddressAndSetsADefaultWithoutAConsumer() {
		final String phone = newPhone();
		login(phone);
		ActivityController<YYCAddAddressActivity> controller = Robolectric.buildActivity(YYCAddAddressActivity.class).setup();
		YYCAddAddressActivity book = controller.get();
		tap((ListView) openPicker(book).findViewById(R.id.address_listview), 0);
		controller.pause().resume();
		save(book, "3号楼", AlertDialog.BUTTON_POSITIVE);
		final ListView one = (ListView) book.findViewById(R.id.address_add_listview);
		waitUntil("consumer/addressAdd and the list", () -> one.getAdapter() != null && one.getAdapter().getCount() == 1);
		// Opened again and left at once, it hands the saved address to the order.
		app.getmCarInfoDomain().setAddressRemark("");
		// A book opened and left at once still hands over its first saved address, read freshly
		// from the server or the consumer.
		click(Robolectric.buildActivity(YYCAddAddressActivity.class).setup().get(), R.id.actionbar_back);
		assertEquals("3号楼", app.getmCarInfoDomain().getAddressRemark());

		// With no consumer in memory, the book must still save and make a default from what the
		// server returns.
		app.setmConsumerDomain(null);
		controller = Robolectric.buildActivity(YYCAddAddressActivity.class).setup();
		book = controller.get();
		tap((ListView) openPicker(book).findViewById(R.id.address_listview), 1);
		controller.pause().resume();
		save(book, "8号楼", AlertDialog.BUTTON_NEGATIVE);
		final ListView two = (ListView) book.findViewById(R.id.address_add_listview);
		waitUntil("the two addresses", () -> two.getAdapter() != null && two.getAdapter().getCount() == 2);
		tap(two, 1);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Only the server is checked here, because there is no in-memory consumer to show the new
		// default.
		waitUntil("consumer/setDefaultAddress", () -> "8号楼".equals(addresses(phone).getJSONObject(0).getString("addressRemark")));
	}

	@Test
	public void aFailedOrRefusedCityListTakesTheLoadingDialogAway() {
		// true makes the request fail outright and the app shows its own failure string; false
		// makes the server refuse it, and the toast shows the server's message.
		server.failNext("dict/deptList", true);
		YYCAddressInfoActivity picker = Robolectric.buildActivity(YYCAddressInfoActivity.class).setup().get();
		waitUntil("dict/deptList", () -> picker.getString(R.string.xiaoquleibiao_fail).equals(lastToast()));
		// In both cases the loading dialog must be dismissed, not left spinning over the picker.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server.failNext("dict/deptList", false);
		Robolectric.buildActivity(YYCAddressInfoActivity.class).setup();
		waitUntil("dict/deptList", () -> "server error".equals(lastToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
