/*
 * Tests the orders feature against the shared server. Each test logs in a fresh phone through
 * TestSupport.login and books orders through the order form with book. It then opens the home
 * screen's orders tab or an order's detail and follows the order as the server's worker calls move
 * it along. OpinionTest reuses the static helpers book, order, follow, open, text and badge. page
 * and list find the pending and history lists inside the orders tab's nested fragments.
 */
package cn.daltetia.user.indent;

import static cn.daltetia.user.TestSupport.click;
import static cn.daltetia.user.TestSupport.lastToast;
import static cn.daltetia.user.TestSupport.login;
import static cn.daltetia.user.TestSupport.newPhone;
import static cn.daltetia.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.daltetia.user.TestSupport;
import cn.daltetia.user.adapter.YYCIndentAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarInfoDomain;
import cn.daltetia.user.domain.IndentDomain;
import cn.daltetia.user.home.YYCHomeManager;
import cn.daltetia.user.main.YYCFillInfoActivity;
import stubserver.StubServer;

import com.garlero.xchell.user.R;

/** The orders job: the pending and history lists, the detail through service and payment, cancel. */
@RunWith(RobolectricTestRunner.class)
public class IndentTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.start();
	}

	@Test
	public void theListsShowWhatWasBookedAndACancelledOrderMovesToHistory() {
		String phone = newPhone();
		login(phone);
		// Two slots, at 9 and 10, two days ahead, so both orders are pending.
		book("104", 9);
		book("104", 10);
		// The controller is kept so the screen can be paused and resumed later to reload the
		// lists.
		ActivityController<YYCHomeManager> controller = Robolectric.buildActivity(YYCHomeManager.class).setup();
		YYCHomeManager home = controller.get();
		click(home, R.id.home_manager_indent);
		// Pending must have an adapter and history must show its empty marker. The two load
		// separately, so waiting for only one could read the other too early.
		waitUntil("the lists", () -> list(home, 0) != null && list(home, 0).getAdapter() != null
				&& page(home, 1).findViewById(R.id.indent_no_data).getVisibility() == View.VISIBLE);
		ListView todo = list(home, 0);
		assertEquals(2, todo.getAdapter().getCount());
		View row = todo.getAdapter().getView(0, null, todo);
		// The neighbourhood name comes from the server's data for id 104, not from the draft's
		// name, and the draft's address remark follows it.
		assertEquals("天通苑 3号楼", text(row, R.id.indent_item_location));
		assertEquals(R.drawable.ic_indent_yycg, badge(row));

		// The newest order is on top: cancel it from its detail.
		todo.performItemClick(row, 0, 0);
		// follow builds the activity that the row click started.
		YYCIndentDetailActivity detail = follow(home, YYCIndentDetailActivity.class);
		click(detail, R.id.indent_detail_cancle);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the detail's status text, which changes once the server's answer to the cancel
		// arrives.
		waitUntil("the cancel", () -> "订单已取消".equals(text(detail, R.id.indent_detail_yycg_ksfu_text)));
		// Index 0 is also the newest order on the server; 2 is the status the server gives a
		// cancelled order.
		assertEquals(2, server.orders(phone).getJSONObject(0).getIntValue("status"));
		click(detail, R.id.indent_detail_actionbar_back);
		// Back from the detail starts the home screen instead of only finishing.
		assertEquals(YYCHomeManager.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// Pausing and resuming makes the orders tab fetch its lists again.
		controller.pause().resume();
		ListView history = list(home, 1);
		// Pending drops to one order once the reload arrives; history needs its adapter before it
		// can be read.
		waitUntil("the lists again", () -> todo.getAdapter().getCount() == 1 && history.getAdapter() != null);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(R.drawable.ic_indent_yqx, badge(history.getAdapter().getView(0, null, history)));
		// A swipe moves the bar's mark; the bar moves the pages.
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_indent_pager);
		pager.setCurrentItem(1);
		// Moving to page 1 marks the history button as selected.
		assertTrue(home.findViewById(R.id.home_indent_complete).isSelected());
		click(home, R.id.home_indent_uncomplete);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void theDetailFollowsTheOrderThroughServiceAndPaymentIntoHistory() {
		String phone = newPhone();
		login(phone);
		YYCIndentDetailActivity detail = open(book("104", 11), YYCIndentDetailActivity.class);
		// The order's id comes from the IndentDomain extra in the intent that book returned.
		String id = order(detail.getIntent()).getIndentId();
		// book always books two days ahead, so the day is shown as a relative word and hour 11 is
		// shown as the slot 11-12.
		assertEquals("预约时间：后天 11-12点", text(detail, R.id.indent_detail_yycg_time2));

		// The order changes on the server; the open detail hears of it through the broadcast that
		// update sends.
		server.workerStart(id, "王师傅", "13900000000");
		update(detail, id);
		waitUntil("the service started", () -> "服务技师：王师傅".equals(text(detail, R.id.indent_detail_yycg_name)));
		// Once service has started, the cancel button is gone.
		assertEquals(View.GONE, detail.findViewById(R.id.indent_detail_cancle).getVisibility());
		click(detail, R.id.indent_detail_yycg_phone);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000000", dial.getDataString());

		server.workerFinish(id);
		update(detail, id);
		waitUntil("the service finished", () -> detail.findViewById(R.id.indent_detail_step_num_layout2).getVisibility() == View.VISIBLE);
		ImageView after = (ImageView) detail.findViewById(R.id.indent_detail_wc_image);
		// The photo arrives after the text, so the wait is for the image view's drawable to change
		// from the default resource.
		waitUntil("the photo after the wash", () -> shadowOf(after.getDrawable()).getCreatedFromResId() != R.drawable.ic_indent_image_default);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.indent_detail_biaoyang).getVisibility());

		// Paid by Alipay: the gateway's confirmation completes the order.
		click(detail, R.id.indent_detail_ksfw_zf);
		YYCIntentPayActivity pay = follow(detail, YYCIntentPayActivity.class);
		click(pay, R.id.indent_pay_zf_layout);
		// The payment choices open in a popup window, which is reached through the application's
		// shadow.
		shadowOf(pay.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.indent_pay_poup_zhifubao).performClick();
		waitUntil("the payment", () -> server.lastPaymentRef(phone) != null);
		// The server confirms the payment itself, standing in for the gateway's confirmation.
		assertTrue(server.confirmPayment(id));

		// Opened by its id, as from a notification.
		YYCIndentDetailActivity paid = Robolectric.buildActivity(YYCIndentDetailActivity.class,
				new Intent().putExtra("indent_id", id)).setup().get();
		// Built with only indent_id, so the detail has to fetch the order itself.
		waitUntil("the completed order", () -> paid.findViewById(R.id.indent_detail_ksfw_zf_image2).getVisibility() == View.VISIBLE);
		assertEquals("已支付", text(paid, R.id.indent_detail_ksfw_zf_text));
		// 1 is the status the server gives a completed order.
		assertEquals(1, server.orders(phone).getJSONObject(0).getIntValue("status"));
	}

	@Test
	public void theServerRefusesToCancelOnceServiceHasStarted() {
		String phone = newPhone();
		login(phone);
		YYCIndentDetailActivity detail = open(book("104", 12), YYCIndentDetailActivity.class);
		// The order is started on the server without a broadcast, so the detail still offers
		// cancel and the refusal has to come from the server.
		server.workerStart(order(detail.getIntent()).getIndentId(), "王师傅", "13900000000");
		click(detail, R.id.indent_detail_cancle);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the refusal", () -> "订单已开始服务，不能取消".equals(lastToast()));
		// The status stays 0, the pending value.
		assertEquals(0, server.orders(phone).getJSONObject(0).getIntValue("status"));
	}

	/** What the push receiver sends when the worker moves the order. */
	private static void update(Activity activity, String indentId) {
		// Sent as an ordinary broadcast with the order's id in indent_id.
		activity.sendBroadcast(new Intent("data.broadcast.action.updatedate").putExtra("indent_id", indentId));
	}

	// ---------------------------------------------------------------------------------------

	/** Books a slot in the neighbourhood the day after tomorrow through the order form with a seeded draft. */
	static Intent book(String neighborhoodId, int hour) {
		Calendar day = Calendar.getInstance();
		// Two days ahead keeps the slot in the future whatever the time of day the test runs.
		day.add(Calendar.DAY_OF_MONTH, 2);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		// The form reads this shared application draft, so the draft is filled in before the form
		// is built.
		CarInfoDomain draft = YYCUserApplication.getInstance().getmCarInfoDomain();
		// The plate changes with the hour, so orders booked in one test are told apart.
		draft.setCarNum("京N" + hour + "123");
		draft.setCarBrank("奥迪 A4L");
		draft.setCarColor("白色");
		draft.setNeighborth("小区" + neighborhoodId);
		draft.setNeighborthId(neighborhoodId);
		draft.setAddressRemark("3号楼");
		draft.setTime(date + " " + hour + ":00");
		// The booking time needs a two-digit hour: hour 9 gives 09:00:00 and hour 11 gives
		// 11:00:00. The display time keeps the bare hour, as in 9:00.
		draft.setBespeakTime(date + " " + (hour < 10 ? "0" : "") + hour + ":00:00");
		YYCFillInfoActivity form = Robolectric.buildActivity(YYCFillInfoActivity.class).setup().get();
		click(form, R.id.fill_xiadan_view);
		// peek leaves the intent in place so that the get below still returns it.
		waitUntil("the new order", () -> shadowOf(form).peekNextStartedActivity() != null);
		return shadowOf(form).getNextStartedActivity();
	}

	static IndentDomain order(Intent detail) {
		return (IndentDomain) detail.getSerializableExtra("indent");
	}

	/** Follows the screen the activity started last. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return open(shadowOf(from).getNextStartedActivity(), cls);
	}

	static <T extends Activity> T open(Intent next, Class<T> cls) {
		// Fails the test if the intent targets a different screen.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		// Searching from the decor view covers the whole window.
		return text(activity.getWindow().getDecorView(), id);
	}

	static int badge(View row) {
		// Returns the drawable resource that the state icon's background was made from, for
		// comparison with an expected badge.
		return shadowOf(((ImageView) row.findViewById(R.id.indent_item_state)).getBackground()).getCreatedFromResId();
	}

	private static ListView list(YYCHomeManager home, int state) {
		View page = page(home, state);
		// Null until the page's view exists.
		return page == null ? null : (ListView) page.findViewById(R.id.indent_listview);
	}

	/** The page of the orders tab for fragment_state 0 (pending) or 1 (history), once laid out. */
	private static View page(YYCHomeManager home, int state) {
		for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
			// The child fragment list can be null before the tab has any children; skipping the
			// tab then lets waitUntil try again.
			if (tab instanceof YYCIndentFragmentPager && tab.getChildFragmentManager().getFragments() != null) {
				for (Fragment page : tab.getChildFragmentManager().getFragments()) {
					// Pages without a view yet are skipped, so a null result means the page is not
					// laid out.
					if (page != null && page.getView() != null && page.getArguments().getInt("fragment_state") == state) {
						return page.getView();
					}
				}
			}
		}
		return null;
	}

	@Test
	public void anOrderWhoseDetailCannotBeFetchedIsReportedAndLeft() {
		login(newPhone());
		// Makes the server's next indent/detail request fail.
		server.failNext("indent/detail", true);
		YYCIndentDetailActivity detail = Robolectric.buildActivity(YYCIndentDetailActivity.class,
				new Intent().putExtra("indent_id", "1")).setup().get();
		// After showing the failure toast, the detail closes itself.
		waitUntil("the failed fetch", detail::isFinishing);
		assertEquals(detail.getString(R.string.dingdanliebiao_fail), lastToast());
	}

	@Test
	public void aRecycledRowOfAnOrderInNoListedStateShowsNoBadge() {
		IndentDomain done = new IndentDomain();
		done.setStatus(1);
		done.setServiceStatus(2); // unpaid
		YYCIndentAdapter adapter = new YYCIndentAdapter(YYCUserApplication.getInstance());
		adapter.setIndentData(Arrays.asList(new IndentDomain(), done));
		View row = adapter.getView(0, null, null);
		// Row 0's view is reused for row 1, as a list recycles views, so a badge left over from
		// row 0 would still show.
		adapter.getView(1, row, null);
		// A null background shows that the reused row was cleared.
		assertNull(((ImageView) row.findViewById(R.id.indent_item_state)).getBackground());
	}
}
