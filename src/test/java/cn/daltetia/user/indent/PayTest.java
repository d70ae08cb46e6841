/*
 * Runs the pay screen end to end under Robolectric against a StubServer. Each test logs in a fresh
 * phone, books washes through the order form, has the worker start and finish the last one, then
 * opens its detail screen and from there the pay screen. Payment goes by wash card, Alipay or
 * WeChat, with Alipay's answer set beforehand through PayTask.setNextResultForTest.
 * server.confirmPayment settles a payment the way the gateway would. Results are checked on screen
 * (amount text, toast, finishing) and in the server's order and consumer records. openPay fills
 * the detail and payScreen fields, so it must run before anything that reads them.
 */
package cn.daltetia.user.indent;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import cn.daltetia.user.TestSupport;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarInfoDomain;
import cn.daltetia.user.domain.IndentDomain;
import cn.daltetia.user.main.YYCFillInfoActivity;
import cn.daltetia.user.own.YYCOwnCardActivity;
import cn.daltetia.user.own.YYCOwnCardRecorderActivity;
import cn.daltetia.user.own.YYCOwnCouponActivity;
import stubserver.StubServer;

import com.garlero.xchell.user.R;

/** Paying an order: wash card, Alipay and WeChat as their stand-ins answer, coupon and red packet, a refusal. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private StubServer server;
	private YYCUserApplication app;
	/** The detail screen the pay screen was opened from, and the pay screen. */
	private YYCIndentDetailActivity detail;
	/**
	 * Kept as a controller, not just the activity, so a test can pause and resume the pay screen
	 * after another screen has changed shared state.
	 */
	private ActivityController<YYCIntentPayActivity> payScreen;

	@Before
	public void setUp() {
		// The StubServer returned here is the one every later order and consumer check reads from.
		server = TestSupport.start();
		app = YYCUserApplication.getInstance();
	}

	@Test
	public void aWashCardPaysTheFinishedOrderOnTheServerAndTheDetailRedraws() {
		String phone = newPhone();
		login(phone);
		// This is card_type 0; the pay screen's card row sends 1 when the consumer has no card, as
		// the Alipay/WeChat test checks.
		YYCOwnCardActivity cards = Robolectric.buildActivity(YYCOwnCardActivity.class,
				new Intent().putExtra("card_type", 0)).setup().get();
		final View page = cards.findViewById(R.id.own_card_pager);
		waitUntil("the activate page", () -> page.findViewById(R.id.own_card_activate_button) != null);
		((EditText) page.findViewById(R.id.own_card_activate_text)).setText("XCK0003");
		page.findViewById(R.id.own_card_activate_button).performClick();
		// The card screen finishes once activation has gone through, so the card exists before any
		// order is booked.
		waitUntil("the activation", cards::isFinishing);
		// The first booking is never paid; it only makes the paid order a later one, because the
		// first order takes neither coupon nor red packet.
		book(phone);
		YYCIntentPayActivity pay = openPay(finished(book(phone)));

		// With a card and no first order, the card is chosen and nothing is due.
		assertEquals("实付金额：0.00元", text(pay, R.id.indent_pay_sj));
		click(pay, R.id.indent_pay_zf_layout);
		waitUntil("the card payment", pay::isFinishing);
		assertEquals("支付成功", lastToast());
		// The phone is new, so its order list on the server holds only what this test booked.
		JSONObject order = server.orders(phone).getJSONObject(0);
		assertEquals(6, order.getIntValue("payType"));
		assertEquals(1, order.getIntValue("status"));
		assertEquals(9, server.consumer(phone).getIntValue("cardNum"));
		// The detail screen opened earlier must redraw by itself once the payment is made. Its
		// amount text turning into indent_yhj6 shows it did.
		waitUntil("the detail's redraw", () -> detail.getString(R.string.indent_yhj6).equals(
				text(detail, R.id.indent_detail_zf_qian)));
		// The card's use is listed in its history.
		YYCOwnCardRecorderActivity history = Robolectric.buildActivity(YYCOwnCardRecorderActivity.class).setup().get();
		final ListView uses = (ListView) history.findViewById(R.id.own_card_my_listview);
		// The history loads asynchronously, so the test waits for an adapter holding exactly the
		// one use just made.
		waitUntil("washCard/consumeHistory", () -> uses.getAdapter() != null && uses.getAdapter().getCount() == 1);
	}

	@Test
	public void alipayAndWeChatAnsweringUnpaidLeaveTheOrderUnpaidUntilTheGatewayConfirms() {
		String phone = newPhone();
		login(phone);
		// Only one booking, so this order is the consumer's first.
		final YYCIntentPayActivity pay = openPay(finished(book(phone)));

		// The first order (price 1) takes neither coupon nor red packet.
		assertEquals("实付金额：1元", text(pay, R.id.indent_pay_sj));
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.indent_pay_hb_select).getVisibility());
		assertEquals(pay.getString(R.string.indent_wash_shoudan_yhj_prompt), text(pay, R.id.indent_pay_yfj_text));
		// Without a card, its row leads to buying one.
		click(pay, R.id.indent_pay_xck_info);
		// getNextStartedActivity consumes the card-buying intent, so it cannot be mistaken for a
		// later start.
		assertEquals(1, shadowOf(pay).getNextStartedActivity().getIntExtra("card_type", 0));
		payBy(pay, R.id.indent_pay_poup_zhifubao);
		// No result was set for this call, and Alipay's answer ends in the failure toast with the
		// screen still open.
		waitUntil("Alipay's answer", () -> "支付失败".equals(lastToast()));
		payBy(pay, R.id.indent_pay_poup_weixin);
		// Once the WeChat order is made, the pay button becomes clickable again; nothing finishes
		// and payStatus on the server stays 0.
		waitUntil("the WeChat order", () -> pay.findViewById(R.id.indent_pay_zf_layout).isClickable());
		assertFalse(pay.isFinishing());
		assertEquals(0, server.orders(phone).getJSONObject(0).getIntValue("payStatus"));

		// With 9000 as the next result, the screen finishes with the success toast. The order is
		// still unpaid on the server until confirmPayment runs on the last payment reference.
		PayTask.setNextResultForTest("resultStatus={9000};result={};memo={}");
		payBy(pay, R.id.indent_pay_poup_zhifubao);
		waitUntil("Alipay's answer", pay::isFinishing);
		assertEquals("支付成功", lastToast());
		assertTrue(server.confirmPayment(server.lastPaymentRef(phone)));
		assertEquals(1, server.orders(phone).getJSONObject(0).getIntValue("payStatus"));
	}

	@Test
	public void aPickedCouponLowersTheAmountSentAndIsSpentWhenThePaymentIsConfirmed() {
		String phone = newPhone();
		login(phone);
		book(phone);
		final YYCIntentPayActivity pay = openPay(finished(book(phone)));
		// The first usable coupon (5) is applied by itself; the red packet (10) replaces it.
		waitUntil("the coupons", () -> "实付金额：10元".equals(text(pay, R.id.indent_pay_sj)));
		click(pay, R.id.indent_pay_hb_select);
		assertEquals("实付金额：5元", text(pay, R.id.indent_pay_sj));
		assertEquals("红包余额0元", text(pay, R.id.indent_pay_hb_text));

		click(pay, R.id.indent_pay_yfj_info);
		Intent next = shadowOf(pay).getNextStartedActivity();
		// The coupon screen is opened with coupon_type 0, and it is built from that same intent
		// below.
		assertEquals(0, next.getIntExtra("coupon_type", -1));
		final YYCOwnCouponActivity coupons = Robolectric.buildActivity(YYCOwnCouponActivity.class, next).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.own_coupon_listview);
		waitUntil("the coupon list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The position is passed both as position and as id. Picking a coupon finishes the coupon
		// screen at once, with no server round trip.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(coupons.isFinishing());
		// The pick is held in app-wide state, so the pay screen only shows it after pause and
		// resume make it read that state again.
		payScreen.pause().resume();
		assertEquals("实付金额：5元", text(pay, R.id.indent_pay_sj));
		// The balance goes back to 10 because choosing a coupon gives up the red packet chosen
		// before.
		assertEquals("红包余额10元", text(pay, R.id.indent_pay_hb_text));

		PayTask.setNextResultForTest("resultStatus={9000};result={};memo={}");
		payBy(pay, R.id.indent_pay_poup_zhifubao);
		waitUntil("Alipay's answer", pay::isFinishing);
		// The coupon held on the application is cleared once the payment finishes, before the
		// server has confirmed anything.
		assertNull("the used coupon is not kept for the next payment", app.getmCouponDomain());
		assertTrue(server.confirmPayment(server.lastPaymentRef(phone)));
		JSONObject order = server.orders(phone).getJSONObject(0);
		assertEquals(5, order.getIntValue("payPrice"));
		assertEquals(1, server.consumer(phone).getIntValue("couponNum"));
		// Score stays 10 because the red packet was not spent; the refusal test shows it reach 0
		// when it is spent.
		assertEquals(10, server.consumer(phone).getIntValue("score"));
	}

	@Test
	public void theServerRefusingThePaymentKeepsTheScreenWithItsMessage() {
		String phone = newPhone();
		login(phone);
		book(phone);
		final YYCIntentPayActivity pay = openPay(finished(book(phone)));
		waitUntil("the coupons", () -> "实付金额：10元".equals(text(pay, R.id.indent_pay_sj)));
		click(pay, R.id.indent_pay_hb_select);
		// Alipay answers "pending"; the gateway then settles the payment (red packet spent).
		PayTask.setNextResultForTest("resultStatus={8000};result={};memo={}");
		payBy(pay, R.id.indent_pay_poup_zhifubao);
		// With 8000 the screen stays open with the "being confirmed" toast. confirmPayment then
		// settles the order on the server.
		waitUntil("Alipay's answer", () -> "支付结果确认中".equals(lastToast()));
		assertTrue(server.confirmPayment(server.lastPaymentRef(phone)));
		assertEquals(0, server.consumer(phone).getIntValue("score"));

		// The same order is now paid, so a second attempt is refused by the server. Its message is
		// toasted, the screen stays and the pay button is usable again.
		payBy(pay, R.id.indent_pay_poup_zhifubao);
		waitUntil("the refusal", () -> "订单不能支付".equals(lastToast()));
		assertFalse(pay.isFinishing());
		assertTrue(pay.findViewById(R.id.indent_pay_zf_layout).isClickable());
	}

	/** Books a wash through the order form (a slot the day after tomorrow) and returns the order's id. */
	public static String book(String phone) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		// Two bookings share each hour before the next one is used, and the hour cycles from 9 to
		// 17. For example counts 0 and 1 give 9, 2 and 3 give 10, and 18 gives 9 again.
		int hour = 9 + bookings++ / 2 % 9;
		// The order form reads this app-wide draft, so the fields are filled here instead of
		// through the form's own pickers.
		CarInfoDomain draft = YYCUserApplication.getInstance().getmCarInfoDomain();
		// The plate takes the phone's characters from index 6 on, so each new phone books with its
		// own plate.
		draft.setCarNum("沪A" + phone.substring(6));
		draft.setCarBrank("本田 雅阁");
		draft.setCarColor("白色");
		draft.setNeighborth("陆家嘴花园");
		draft.setNeighborthId("202");
		draft.setAddressRemark("1号楼");
		// The label and the bespeak time must agree. Hour 9 gives "9:00-10:00" here and "09:00:00"
		// after the date below.
		draft.setTime("后天  " + hour + ":00-" + (hour + 1) + ":00");
		draft.setBespeakTime(String.format("%s %02d:00:00", date, hour));
		final YYCFillInfoActivity form = Robolectric.buildActivity(YYCFillInfoActivity.class).setup().get();
		click(form, R.id.fill_xiadan_view);
		waitUntil("the order", form::isFinishing);
		// The form hands the new order to the next screen as a serialized IndentDomain under
		// "indent", which is where the id is read from.
		Intent next = shadowOf(form).getNextStartedActivity();
		return ((IndentDomain) next.getSerializableExtra("indent")).getIndentId();
	}

	/**
	 * The counter is static, so setUp never resets it.
	 */
	private static int bookings;

	/** The worker washes the car: the order waits for payment. */
	private String finished(String indentId) {
		server.workerStart(indentId, "王师傅", "13900000000");
		// After both calls the order waits for payment, which openPay's wait for the pay button
		// depends on.
		server.workerFinish(indentId);
		return indentId;
	}

	/** Opens the order's detail (as a push would) and its pay button. */
	private YYCIntentPayActivity openPay(String indentId) {
		detail = Robolectric.buildActivity(YYCIndentDetailActivity.class,
				new Intent().putExtra("indent_id", indentId)).setup().get();
		final View payButton = detail.findViewById(R.id.indent_detail_ksfw_unzf_image);
		// The pay button only shows once the detail has loaded an order in the waiting-for-payment
		// state.
		waitUntil("the order to pay", () -> payButton.isShown());
		click(detail, R.id.indent_detail_ksfw_zf);
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The pay screen is built from the exact intent the detail screen started, so it receives
		// whatever extras the detail put in.
		payScreen = Robolectric.buildActivity(YYCIntentPayActivity.class, next).setup();
		return payScreen.get();
	}

	/** The pay button, then a way of paying in the popup. */
	private static void payBy(Activity pay, int way) {
		click(pay, R.id.indent_pay_zf_layout);
		// The way-of-paying popup belongs to the application, so it is found as the latest popup
		// window there rather than on the activity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(way).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aCouponWithAHalfUnitLeavesTheHalfToPay() {
		String phone = newPhone();
		login(phone);
		// This adds a third coupon worth 2.5 next to the two the consumer already has, which is
		// why the list below holds three and it sits at position 2.
		server.giveCoupons(phone, "2.5元优惠券", 2.5, 1, 30);
		book(phone);
		final YYCIntentPayActivity pay = openPay(finished(book(phone)));
		waitUntil("the coupons", () -> "实付金额：10元".equals(text(pay, R.id.indent_pay_sj)));
		click(pay, R.id.indent_pay_yfj_info);
		final YYCOwnCouponActivity coupons = Robolectric.buildActivity(YYCOwnCouponActivity.class,
				shadowOf(pay).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.own_coupon_listview);
		waitUntil("the coupon list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		payScreen.pause().resume();
		// The half is kept in the amount shown rather than rounded to a whole unit.
		assertEquals("实付金额：12.5元", text(pay, R.id.indent_pay_sj));

		PayTask.setNextResultForTest("resultStatus={9000};result={};memo={}");
		payBy(pay, R.id.indent_pay_poup_zhifubao);
		waitUntil("Alipay's answer", pay::isFinishing);
		assertTrue(server.confirmPayment(server.lastPaymentRef(phone)));
		// A delta of 0 requires the server to record exactly 12.5.
		assertEquals(12.5, server.orders(phone).getJSONObject(0).getDoubleValue("payPrice"), 0);
	}
}
