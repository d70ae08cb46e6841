/*
 * Robolectric tests that deliver push payloads as a broadcast to the app's receiver, the way the
 * Getui SDK does. They then check three things: the notification posted under id 100, the screen
 * its tap would open, and what the screens already open redraw. The StubServer returned by
 * TestSupport.start is changed before each push, so any reload the push triggers sees the new
 * state. Every delivery goes through push(), which waits for the text that payload should produce
 * before it reads the notification.
 */
package cn.daltetia.user.receiver;

import static cn.daltetia.user.TestSupport.click;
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.daltetia.user.TestSupport;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.home.YYCHomeManager;
import cn.daltetia.user.indent.PayTest;
import cn.daltetia.user.indent.YYCIndentDetailActivity;
import cn.daltetia.user.own.YYCOwnCardMyActivity;
import cn.daltetia.user.own.YYCOwnCouponActivity;
import cn.daltetia.user.own.YYCOwnHBActivity;
import stubserver.StubServer;

import com.garlero.xchell.user.R;

/** Push payloads delivered as the GeTui SDK would: the notification, the screen its tap opens, and what redraws. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private StubServer server;
	private YYCUserApplication app;
	/**
	 * Shadow of the system NotificationManager; the tests read the notification under id 100 and
	 * the full list of notifications from it.
	 */
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		server = TestSupport.start();
		app = YYCUserApplication.getInstance();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Code 1 carries an order id. The detail screen already open must show the started state, the
	 * tap must reopen that order by indent_id, and once it is open no notification may remain.
	 */
	@Test
	public void anOrderPushRedrawsTheOpenDetailAndItsNotificationOpensThatOrder() {
		String phone = newPhone();
		login(phone);
		String id = PayTest.book(phone);
		final YYCIndentDetailActivity open = Robolectric.buildActivity(YYCIndentDetailActivity.class,
				new Intent().putExtra("indent_id", id)).setup().get();
		// Waits for the first load so that the later change is a redraw and not the first draw.
		waitUntil("the order", () -> text(open, R.id.indent_detail_yycg_time2).length() > 0);
		// The server marks the order as started before the push, so a fetch made after the push
		// returns the started state.
		server.workerStart(id, "王师傅", "13900000000");

		Intent tap = push("{\"code\":1,\"indentId\":\"" + id + "\"}", "订单已开始服务");
		final String started = open.getString(R.string.indent_ksfu);
		waitUntil("the redraw", () -> started.equals(text(open, R.id.indent_detail_yycg_ksfu_text)));
		assertEquals(YYCIndentDetailActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(id, tap.getStringExtra("indent_id"));
		final YYCIndentDetailActivity opened = Robolectric.buildActivity(YYCIndentDetailActivity.class, tap).setup().get();
		waitUntil("the pushed order", () -> started.equals(text(opened, R.id.indent_detail_yycg_ksfu_text)));
		assertTrue(notifications.getAllNotifications().isEmpty());
	}

	@Test
	public void aCouponPushRefreshesTheMeTabAndItsNotificationShowsTheCoupons() {
		String phone = newPhone();
		login(phone);
		final YYCHomeManager home = Robolectric.buildActivity(YYCHomeManager.class).setup().get();
		click(home, R.id.home_manager_own);
		// The view check comes first because the me tab's page may not be laid out yet when the
		// wait starts.
		waitUntil("the me tab", () -> home.findViewById(R.id.home_own_yhj_view) != null
				&& "2张".equals(text(home, R.id.home_own_yhj_view)));
		// The end date is 30 days from today. The payload sends it with 23:59:59 appended, while
		// the notification text must repeat only the date part.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, 30);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
		server.giveCoupons(phone, "20元洗车优惠券", 20, 2, 30);

		Intent tap = push("{\"code\":16,\"price\":\"20\",\"num\":\"2\",\"end\":\"" + date + " 23:59:59\"}",
				"您获得2张20元优惠券，有效期至" + date);
		waitUntil("the refresh", () -> "4张".equals(text(home, R.id.home_own_yhj_view)));
		assertEquals(YYCOwnCouponActivity.class.getName(), tap.getComponent().getClassName());
		// The list is there to look at: a tap neither closes it nor keeps a coupon for the next payment.
		YYCOwnCouponActivity coupons = Robolectric.buildActivity(YYCOwnCouponActivity.class, tap).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.own_coupon_listview);
		waitUntil("the coupons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertFalse(coupons.isFinishing());
		assertNull(app.getmCouponDomain());
	}

	/**
	 * Code 22 still posts a notification, here with empty text, but it must carry no content
	 * intent.
	 */
	@Test
	public void redPacketAndCardPushesOpenTheirScreensAndAnUnknownCodeOpensNone() {
		login(newPhone());
		Intent tap = push("{\"code\":11,\"price\":\"8\"}", "您获得8元红包");
		assertEquals(YYCOwnHBActivity.class.getName(), tap.getComponent().getClassName());
		tap = push("{\"code\":21,\"name\":\"5次洗车卡\"}", "您已成功购买5次洗车卡");
		assertEquals(YYCOwnCardMyActivity.class.getName(), tap.getComponent().getClassName());
		push("{\"code\":22}", "");
		assertNull(notifications.getNotification(100).contentIntent);
	}

	/**
	 * Delivers the payload as the push SDK does, checks the notification's text and returns what its
	 * tap opens (null for none).
	 */
	private Intent push(String payload, String text) {
		Intent intent = new Intent("com.igexin.sdk.action.yycUserPush").setPackage(app.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload.getBytes());
		intent.putExtra("taskid", "task-1");
		intent.putExtra("messageid", "message-" + payload.hashCode());
		app.sendBroadcast(intent);
		// Every push reuses id 100, so only the expected text shows that this payload's
		// notification has replaced the previous one.
		waitUntil("the notification", () -> notifications.getNotification(100) != null
				&& text.equals(String.valueOf(notifications.getNotification(100).extras
						.getCharSequence(Notification.EXTRA_TEXT))));
		Notification notification = notifications.getNotification(100);
		assertEquals("通知", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		// getSavedIntent returns the intent the PendingIntent was built from, without sending it.
		return notification.contentIntent == null ? null
				: shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
