/*
 * Covers the wash-card screens under Robolectric against the server started in setUp. It tests key
 * activation on the activate tab, checks the card count in the application's consumer record and
 * the card list, and covers the empty-key and no-session guards. It also covers the buy tab's
 * payment popup. The tabs are fragments, so helpers wait for the right fragment's view before
 * touching it.
 */
package cn.daltetia.user.own;

import static cn.daltetia.user.TestSupport.click;
import static cn.daltetia.user.TestSupport.lastToast;
import static cn.daltetia.user.TestSupport.login;
import static cn.daltetia.user.TestSupport.newPhone;
import static cn.daltetia.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.daltetia.user.TestSupport;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.login.YYCLoginActivity;
import stubserver.StubServer;

import com.garlero.xchell.user.R;

/**
 * Wash cards: activating by key (keys from the stand-in's data.json work once in the whole test JVM;
 * this class activates XCK0001 only), listing, and buying through the stand-ins that answer unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
	/**
	 * Read back for payment references and the consumer's stored cardNum.
	 */
	private StubServer server;
	private YYCUserApplication app;

	@Before
	public void setUp() {
		server = TestSupport.start();
		app = YYCUserApplication.getInstance();
	}

	@Test
	public void aCardActivatedByKeyIsListedAndTheKeyIsRefusedTheSecondTime() {
		login(newPhone());
		YYCOwnCardActivity card = activate("XCK0001");
		// A successful activation finishes the card screen.
		waitUntil("washCard/activeCard", card::isFinishing);
		assertEquals("激活成功", lastToast());
		// The application's consumer record now holds the card's 5 uses.
		assertEquals(5, app.getmConsumerDomain().getCardNum());

		// A freshly built card screen shows the updated count.
		card = Robolectric.buildActivity(YYCOwnCardActivity.class).setup().get();
		assertEquals("5", ((TextView) card.findViewById(R.id.own_card_num)).getText().toString());
		click(card, R.id.own_card_layout);
		Intent next = shadowOf(card).getNextStartedActivity();
		YYCOwnCardMyActivity mine = Robolectric.buildActivity(YYCOwnCardMyActivity.class, next).setup().get();
		final ListView list = (ListView) mine.findViewById(R.id.own_card_my_listview);
		waitUntil("washCard/myCardList", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("5次洗车卡", ((TextView) row.findViewById(R.id.own_card_my_name)).getText().toString());
		assertEquals("剩余5次", ((TextView) row.findViewById(R.id.own_card_my_num)).getText().toString());
		// The record row opens the usage-history screen.
		click(card, R.id.own_card_record);
		assertEquals(YYCOwnCardRecorderActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

		final YYCOwnCardActivity again = activate("XCK0001");
		waitUntil("the refusal", () -> "激活码已使用".equals(lastToast()));
		// A refused key leaves the screen open and the count unchanged.
		assertFalse(again.isFinishing());
		assertEquals(5, app.getmConsumerDomain().getCardNum());
	}

	@Test
	public void anEmptyKeyGetsItsToastAndAKeyWithoutASessionOpensLogin() {
		YYCOwnCardActivity card = activate("");
		// An empty key is refused with own_xck_activate_null.
		assertEquals(app.getString(R.string.own_xck_activate_null), lastToast());
		activate(card, "XCK0002");
		Intent next = shadowOf(card).getNextStartedActivity();
		assertEquals(YYCLoginActivity.class.getName(), next.getComponent().getClassName());
		// The card screen sends login_type 6, unlike the 0 the booking buttons send.
		assertEquals(6, next.getIntExtra("login_type", 0));
	}

	@Test
	public void buyingACardGoesToAlipayAndWeChatWhichAnswerUnpaidSoNoCardIsAdded() {
		String phone = newPhone();
		login(phone);
		YYCOwnCardActivity card = Robolectric.buildActivity(YYCOwnCardActivity.class).setup().get();
		final View buy = fragmentView(card, YYCOwnCardBuyFragment.class);
		final ListView list = (ListView) buy.findViewById(R.id.own_card_buy_listview);
		waitUntil("washCard/cardProjectList", () -> list.getAdapter() != null);
		// Two card products are served.
		assertEquals(2, list.getAdapter().getCount());
		// Buying with no row chosen only shows own_xck_select_card.
		buy.findViewById(R.id.own_card_buy_button).performClick();
		assertEquals(app.getString(R.string.own_xck_select_card), lastToast());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		payBy(buy, R.id.indent_pay_poup_zhifubao);
		waitUntil("Alipay's answer", () -> "支付失败".equals(lastToast()));
		// Each payment attempt leaves a reference on the server; the second way must create a new
		// one.
		String alipayRef = server.lastPaymentRef(phone);
		assertNotNull(alipayRef);

		payBy(buy, R.id.indent_pay_poup_weixin);
		waitUntil("the WeChat order", () -> !alipayRef.equals(server.lastPaymentRef(phone)));
		assertFalse(card.isFinishing());
		// Neither unpaid answer adds a card, so the server's cardNum stays 0.
		assertEquals(0, server.consumer(phone).getIntValue("cardNum"));
	}

	/** Opens the card screen and activates the key on its first tab. */
	private YYCOwnCardActivity activate(String key) {
		YYCOwnCardActivity card = Robolectric.buildActivity(YYCOwnCardActivity.class).setup().get();
		activate(card, key);
		return card;
	}

	private void activate(YYCOwnCardActivity card, String key) {
		// Taps the activate tab, then waits for that tab's fragment view before typing the key.
		click(card, R.id.own_card_activate);
		View page = fragmentView(card, YYCOwnCardActivateFragment.class);
		((EditText) page.findViewById(R.id.own_card_activate_text)).setText(key);
		page.findViewById(R.id.own_card_activate_button).performClick();
	}

	private void payBy(View buy, int way) {
		buy.findViewById(R.id.own_card_buy_button).performClick();
		// The payment popup is the latest one the application showed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		popup.getContentView().findViewById(way).performClick();
	}

	private static View fragmentView(final YYCOwnCardActivity card, final Class<? extends Fragment> type) {
		// A one-element array lets the lambda hand the found view back out.
		final View[] view = new View[1];
		waitUntil("the tab's page", () -> {
			// Scans every attached fragment. The last matching fragment's view is kept, and a null
			// view keeps the wait going.
			for (Fragment f : card.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f)) {
					view[0] = f.getView();
				}
			}
			return view[0] != null;
		});
		return view[0];
	}

	/**
	 * The activation reply is handled after the screen is destroyed, and it must still update the
	 * consumer record and show the success toast.
	 */
	@Test
	public void aKeyAnsweredAfterTheScreenIsLeftIsStillActivated() {
		login(newPhone());
		ActivityController<YYCOwnCardActivity> controller = Robolectric.buildActivity(YYCOwnCardActivity.class).setup();
		activate(controller.get(), "XCK0002");
		// Tears the screen down before the server's reply is handled.
		controller.pause().stop().destroy();
		waitUntil("washCard/activeCard", () -> "激活成功".equals(lastToast()));
		assertEquals(5, app.getmConsumerDomain().getCardNum());
	}
}
