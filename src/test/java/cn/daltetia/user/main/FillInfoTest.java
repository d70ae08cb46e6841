/*
 * Drives the order form end to end under Robolectric against the in-process StubServer. Each test
 * logs in a fresh phone number, writes a car into the application's shared draft, opens the form
 * from a home-screen button, and works its time popup, remark and recording controls before
 * submitting. The draft is one object held by the application and read and written by every
 * screen, so tests seed it directly and later read it back to see what the form stored. Submitting
 * waits for the form to finish, then checks the order the server recorded and builds the detail
 * screen from the intent the form started.
 */
package cn.daltetia.user.main;

import static cn.daltetia.user.TestSupport.click;
import static cn.daltetia.user.TestSupport.lastToast;
import static cn.daltetia.user.TestSupport.login;
import static cn.daltetia.user.TestSupport.newPhone;
import static cn.daltetia.user.TestSupport.type;
import static cn.daltetia.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.alibaba.fastjson.JSONObject;

import cn.daltetia.user.TestSupport;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarInfoDomain;
import cn.daltetia.user.home.YYCHomeManager;
import cn.daltetia.user.indent.YYCIndentDetailActivity;
import cn.daltetia.user.utils.CommonUtils;
import stubserver.StubServer;

import com.garlero.xchell.user.R;

/** Booking a wash: the order form, its time popup, remark and voice note, and the order it creates. */
@RunWith(RobolectricTestRunner.class)
public class FillInfoTest {
	/**
	 * Started afresh in setUp. orders(phone) reads back what was booked, and failNext makes the
	 * next matching call fail.
	 */
	private StubServer server;
	private YYCUserApplication app;
	/**
	 * The application's shared order draft: the same instance the form, address and remark screens
	 * fill in, so seeding it here replaces walking through those screens.
	 */
	private CarInfoDomain draft;
	/**
	 * Kept so a test can pause and resume the form after a child screen finishes; the tests rely
	 * on the resume to show the choice made there.
	 */
	private ActivityController<YYCFillInfoActivity> controller;
	private YYCFillInfoActivity form;
	/**
	 * Built on the first openForm of a test and reused, so a second order starts from the same
	 * home screen.
	 */
	private YYCHomeManager home;

	@Before
	public void setUp() {
		server = TestSupport.start();
		app = YYCUserApplication.getInstance();
		// Fetched once; the application keeps this same object across orders, which is why a test
		// can see the form clear fields after submitting.
		draft = app.getmCarInfoDomain();
	}

	/**
	 * Regular-wash path: an address from the server's list, a slot from tomorrow's grid, a typed
	 * remark and the interior option, then a second order priced for a returning customer.
	 */
	@Test
	public void aRegularWashWithAPickedSlotAndARemarkIsBookedAndItsDetailOpens() {
		String phone = newPhone();
		login(phone);
		seedCar("京A12346");
		openForm(R.id.main_xiadan);
		assertEquals(form.getString(R.string.fill_bartext), text(R.id.actionbar_textview));
		// fill_indent_type1 is the label before the interior option is ticked; after the tick at
		// the end it reads fill_indent_type3.
		assertEquals(form.getString(R.string.fill_indent_type1), text(R.id.fill_price_type));

		// The neighbourhood from the stand-in's list.
		click(form, R.id.fill_location_info);
		// The form starts the address screen by intent; building that screen from the intent gives
		// it the extras the form sent.
		Intent next = shadowOf(form).getNextStartedActivity();
		final YYCAddressInfoActivity address = Robolectric.buildActivity(YYCAddressInfoActivity.class, next).setup().get();
		final ListView list = (ListView) address.findViewById(R.id.address_listview);
		// The list fills from a server reply, so the test waits for a non-empty adapter before
		// tapping row 0.
		waitUntil("the neighbourhoods", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(address.isFinishing());
		// The address screen finishing does not by itself update the form; pausing and resuming it
		// lets the form show the chosen neighbourhood.
		controller.pause().resume();

		// Tomorrow's 14:00 slot.
		PopupWindow pop = openTimePop();
		pop.getContentView().findViewById(R.id.time_pop_tomorrow_layout).performClick();
		// Position 5 on tomorrow's page is the 14:00-15:00 slot. Picking it closes the popup and
		// writes both the stored time day(1) + " 14:00:00" and the shown text.
		pickSlot(pop, 5);
		assertFalse(pop.isShowing());
		assertEquals(day(1) + " 14:00:00", draft.getBespeakTime());
		assertEquals(form.getString(R.string.tomorrow) + "  14:00-15:00", text(R.id.fill_time_text2));

		click(form, R.id.fill_keyboard_view);
		YYCRemarkInfoActivity remark = Robolectric.buildActivity(YYCRemarkInfoActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		// Leading and trailing spaces are typed on purpose; the form must show the remark trimmed.
		type(remark, R.id.fill_remark_text, "  3号楼车位12 ");
		click(remark, R.id.fill_remark_sure);
		assertTrue(remark.isFinishing());
		controller.pause().resume();
		assertEquals("3号楼车位12", text(R.id.fill_voice_remark));

		// Ticks the interior option, which the server then records as washType 2.
		click(form, R.id.fill_xinei_view);
		Intent detail = submit();
		JSONObject order = server.orders(phone).getJSONObject(0);
		assertEquals(0, order.getIntValue("status"));
		assertEquals(day(1) + " 14:00:00", order.getString("bespeakTime"));
		assertEquals("3号楼车位12", order.getString("remark"));
		assertEquals(2, order.getIntValue("washType"));
		// Exactly one order exists for this phone, so getJSONObject(0) above is this booking.
		assertEquals(1, server.orders(phone).size());
		// Submitting clears the neighbourhood in the shared draft, so the next form starts without
		// an address.
		assertEquals("", draft.getNeighborth());
		YYCIndentDetailActivity shown = Robolectric.buildActivity(YYCIndentDetailActivity.class, detail).setup().get();
		// The detail screen shows the slot as the day word plus 14-15, not the full times sent to
		// the server.
		assertEquals(String.format(shown.getString(R.string.indent_bespeak_time), shown.getString(R.string.tomorrow) + " 14-15"),
				((TextView) shown.findViewById(R.id.indent_detail_yycg_time2)).getText().toString());

		// The next order is no first order any more: exterior ¥15, with interior ¥19.
		openForm(R.id.main_xiadan);
		// The price depends on the consumer record, which arrives after a background login. The
		// test therefore waits for the returning-customer price instead of reading it at once.
		waitUntil("the silent login", () -> ("¥15").equals(text(R.id.fill_price_view)));
		click(form, R.id.fill_xinei_view);
		assertEquals("¥19", text(R.id.fill_price_view));
		assertEquals(form.getString(R.string.fill_indent_type3), text(R.id.fill_price_type));
	}

	/**
	 * Restricted-day path: the form opened from main_weather takes its day from the plate, so the
	 * time row is not clickable and the day comes from the server.
	 */
	@Test
	public void aRestrictedDayWashWithAVoiceNoteIsBookedForThePlatesDay() throws IOException {
		String phone = newPhone();
		login(phone);
		seedCar("京B67890");
		draft.setNeighborth("望京花园");
		draft.setNeighborthId("101");
		openForm(R.id.main_weather);
		assertEquals(form.getString(R.string.main_xianxin2), text(R.id.actionbar_textview));
		assertEquals(View.VISIBLE, form.findViewById(R.id.actionbar_explain).getVisibility());
		assertFalse(form.findViewById(R.id.fill_time_info).isClickable());
		// timeType 2 is set only when the server's reply arrives; only then does draft.getTime
		// hold the restricted day.
		waitUntil("the restricted day", () -> draft.getTimeType() == 2);
		String limitDay = draft.getTime();
		assertEquals(limitDay + "  " + form.getString(R.string.fill_xianxinxi_total), text(R.id.fill_time_text2));

		// A 5000 ms hold with no slide keeps the recording. The form stores its path and shows the
		// length in whole seconds, here 5s.
		String recording = record(5000, 0);
		assertEquals(recording, draft.getVoiceUrl());
		assertEquals("5s", text(R.id.fill_voice_time));

		// It plays through the speaker.
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects every player the form creates, so players.get(0) is the one the tap starts.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Registering media info for the path lets the shadow player prepare it; without this the
		// player stays IDLE, as a later test shows.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(5000, 0));
		click(form, R.id.fill_voice_speak_view);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource(recording), players.get(0).getDataSource());

		Intent detail = submit();
		// indent_type 1 marks a restricted-day order for the detail screen, matching activeType 1
		// on the server.
		assertEquals(1, detail.getIntExtra("indent_type", -1));
		JSONObject order = server.orders(phone).getJSONObject(0);
		assertEquals(1, order.getIntValue("activeType"));
		assertTrue(order.getString("bespeakTime").startsWith(limitDay));
		// The server stores an .amr name for the uploaded recording, not the local path.
		assertTrue(order.getString("soundUrl").endsWith(".amr"));
		// No remark was typed, so the stored order has no remark field.
		assertNull(order.getString("remark"));
		YYCIndentDetailActivity shown = Robolectric.buildActivity(YYCIndentDetailActivity.class, detail).setup().get();
		// For this order type the detail shows the day plus a whole-day word, in the
		// restricted-day format string.
		assertEquals(String.format(shown.getString(R.string.indent_bespeak_time_xianxing), limitDay + "全天"),
				((TextView) shown.findViewById(R.id.indent_detail_yycg_time2)).getText().toString());

		// The next restricted-day wash costs ¥9.
		openForm(R.id.main_weather);
		waitUntil("the silent login", () -> ("¥9").equals(text(R.id.fill_price_view)));
	}

	/**
	 * Both guards: the time row refuses to open without an address, and the remark screen refuses
	 * whitespace-only text.
	 */
	@Test
	public void theTimePopupWantsAnAddressAndTheRemarkScreenAText() {
		login(newPhone());
		seedCar("京A11111");
		openForm(R.id.main_xiadan);
		click(form, R.id.fill_time_info);
		assertEquals(form.getString(R.string.fill_no_address_prompt), lastToast());
		// With no address and no slot, the submit button stays disabled.
		assertFalse(form.findViewById(R.id.fill_xiadan_view).isClickable());

		// A neighbourhood the server no longer knows: no slots.
		draft.setNeighborth("旧小区");
		// An id the server does not know. The slot request fails and the form shows
		// yuyueshijian_fail instead of a popup.
		draft.setNeighborthId("999");
		click(form, R.id.fill_time_info);
		waitUntil("the refusal", () -> form.getString(R.string.yuyueshijian_fail).equals(lastToast()));

		// Built without an intent, since only the screen's own text check is under test.
		YYCRemarkInfoActivity remark = Robolectric.buildActivity(YYCRemarkInfoActivity.class).setup().get();
		type(remark, R.id.fill_remark_text, "   ");
		click(remark, R.id.fill_remark_sure);
		assertEquals(remark.getString(R.string.fill_remark), lastToast());
		// A refused remark leaves the screen open so the text can be corrected.
		assertFalse(remark.isFinishing());
	}

	/**
	 * Books one slot three times. The first two orders are accepted, the server refuses the third,
	 * and the popup then marks that cell as full.
	 */
	@Test
	public void aFullSlotIsRefusedByTheServerAndCannotBePicked() {
		String phone = newPhone();
		login(phone);
		// day(2) is the day after tomorrow in yyyy-MM-dd, matching the day word seeded with
		// setTime below.
		String slot = day(2) + " 17:00:00";
		for (int booked = 0; booked < 3; booked++) {
			// A different plate each round, so the refusal can only come from the slot being full.
			seedCar("京A2222" + booked);
			draft.setNeighborth("天河公园小区");
			draft.setNeighborthId("301");
			draft.setTime("后天  17:00-18:00");
			draft.setTimeType(1);
			draft.setBespeakTime(slot);
			draft.setAddressRemark("B2车位");
			// Each round reopens the form from the home screen. The seeded draft makes the form
			// submittable without using the popup.
			openForm(R.id.main_xiadan);
			// The third form is left open so it can be submitted below and refused.
			if (booked < 2)
				submit();
		}
		click(form, R.id.fill_xiadan_view);
		waitUntil("the refusal", () -> "该时段已约满".equals(lastToast()));
		assertEquals(2, server.orders(phone).size());
		// After the refusal the submit button is enabled again for another try.
		assertTrue(form.findViewById(R.id.fill_xiadan_view).isClickable());

		// Cleared so that any slot the popup accepted would show up as a change.
		draft.setTime("");
		PopupWindow pop = openTimePop();
		pop.getContentView().findViewById(R.id.time_pop_tomorrow2_layout).performClick();
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.time_pop_gridview);
		// Counting from position 5 at 14:00, position 8 is 17:00, the slot the two orders just
		// filled.
		View cell = grid.getAdapter().getView(8, null, grid);
		assertEquals(form.getString(R.string.no_can_order),
				((TextView) cell.findViewById(R.id.time_pop_grid_flag)).getText().toString());
		pickSlot(pop, 8);
		// A full cell ignores the tap: the popup stays open and the draft's time is not written.
		assertTrue(pop.isShowing());
		assertEquals("", draft.getTime());
	}

	/**
	 * A 2000 ms hold is dropped as too short, and a hold slid 250 px upward is dropped. A kept
	 * recording is deleted only after the dialog is confirmed.
	 */
	@Test
	public void aShortOrSlidAwayRecordingIsDroppedAndDeletingOneAsksFirst() throws IOException {
		login(newPhone());
		seedCar("京A33333");
		draft.setNeighborth("望京花园");
		draft.setNeighborthId("101");
		// A seeded slot makes the form complete apart from the recording.
		draft.setTime("明天  9:00-10:00");
		openForm(R.id.main_xiadan);

		record(2000, 0);
		assertEquals(form.getString(R.string.fill_recorder_short), lastToast());
		assertTrue(draft.getVoiceUrl() == null || draft.getVoiceUrl().isEmpty());
		// A negative slide moves the finger from y 300 to y 50 before release; the recording is
		// expected to be dropped.
		record(5000, -250);
		assertTrue(draft.getVoiceUrl() == null || draft.getVoiceUrl().isEmpty());

		final String recording = record(5000, 0);
		click(form, R.id.fill_voice_delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.fill_delete_sure), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The test polls for the file to disappear instead of checking at once.
		waitUntil("the file removed", () -> !new File(recording).exists());
		assertEquals("", draft.getVoiceUrl());
		// With the recording gone, the record button is shown again.
		assertEquals(View.VISIBLE, form.findViewById(R.id.fill_recorder_view).getVisibility());
	}

	/** The car as the car screen leaves it in the draft once one is picked. */
	private void seedCar(String carNum) {
		// Only car fields are written. The draft is shared, so address and time keep whatever
		// earlier steps or orders left in them.
		draft.setCarNum(carNum);
		draft.setCarBrank("大众 帕萨特");
		draft.setCarColor("白色");
		draft.setCarModelId("4");
	}

	/** Taps the home screen's button for a wash and opens the order form it starts. */
	private void openForm(final int button) {
		// The home screen's button lives on a tab page added after setup, so the first call waits
		// for it to be findable.
		if (home == null) {
			home = Robolectric.buildActivity(YYCHomeManager.class).setup().get();
			waitUntil("the home screen", () -> home.findViewById(button) != null);
		}
		click(home, button);
		// Builds the form from the intent the button started. A second call replaces both form and
		// controller, so earlier references point at the old form.
		controller = Robolectric.buildActivity(YYCFillInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		form = controller.get();
	}

	private PopupWindow openTimePop() {
		// The popup appears asynchronously, so the application's latest popup is polled until it
		// is showing.
		click(form, R.id.fill_time_info);
		waitUntil("the time popup", () -> latestPop() != null && latestPop().isShowing());
		return latestPop();
	}

	private PopupWindow latestPop() {
		// Robolectric records the most recently shown popup for the application. This can still be
		// an older popup, hence the isShowing check in openTimePop.
		return shadowOf(app).getLatestPopupWindow();
	}

	private void pickSlot(PopupWindow pop, int position) {
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.time_pop_gridview);
		// A cell view is built from the adapter and passed with the same position, which is what
		// the grid's item listener receives.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		// Runs posted main-thread work so the popup's dismissal and the draft writes are done
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Submits the form and returns the detail screen it opens. */
	private Intent submit() {
		click(form, R.id.fill_xiadan_view);
		// The form finishes only after the server accepts the order, so a refused order leaves
		// this waiting.
		waitUntil("the order", () -> form.isFinishing());
		Intent detail = shadowOf(form).getNextStartedActivity();
		// A successful order always opens the detail screen.
		assertEquals(YYCIndentDetailActivity.class.getName(), detail.getComponent().getClassName());
		return detail;
	}

	/**
	 * Holds the record button for millis, sliding up by slide px; the microphone's file is put in
	 * place while it is held, as Robolectric's recorder writes none. Returns its path.
	 */
	private String record(long millis, int slide) throws IOException {
		View button = form.findViewById(R.id.fill_recorder_view);
		// temp.amr under the record directory is the path the form keeps as the recording; the
		// tests compare it with draft.getVoiceUrl.
		String path = CommonUtils.getRecordPath(form) + "temp.amr";
		// Down and up share this start time; the up event's time carries the held duration.
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 300, 0));
		// The move is sent before the wait, so the slide is registered while the button is held.
		if (slide != 0)
			button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 50, 300 + slide, 0));
		// Advances the main looper's clock by millis, which sets how long the hold lasts: 2000 is
		// refused as short, 5000 is kept.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		FileOutputStream out = new FileOutputStream(path);
		// Writes an AMR header so a real file exists at the path for the form to keep, play and
		// later delete.
		out.write("#!AMR\n".getBytes("UTF-8"));
		out.close();
		long up = SystemClock.uptimeMillis();
		// The up lands at the same slid position as the move.
		button.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 50, 300 + slide, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return path;
	}

	private String text(int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	private static String day(int offset) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, offset);
		// Adds offset days to local today, rolling over month ends, and formats the result as
		// yyyy-MM-dd to match the server's bespeakTime prefix.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/**
	 * The first tap creates a player for an unregistered file, and that player stays IDLE. After
	 * registering the file, the second tap must start that same player, players.get(0).
	 */
	@Test
	public void aVoiceNoteThatFailsToLoadIsLoadedAgainOnTheNextTap() throws IOException {
		login(newPhone());
		seedCar("京A44444");
		openForm(R.id.main_xiadan);
		String recording = record(5000, 0);
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		click(form, R.id.fill_voice_speak_view); // the player knows no such file yet
		// Lets the failed prepare settle before the state is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(5000, 0));
		click(form, R.id.fill_voice_speak_view);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	/**
	 * The first submit is failed by the server and shows its error toast. The second submit must
	 * still carry the recording into the stored order.
	 */
	@Test
	public void aVoiceOrderRefusedByTheServerGoesThroughWhenSubmittedAgain() throws IOException {
		String phone = newPhone();
		login(phone);
		seedCar("京B67890");
		draft.setNeighborth("望京花园");
		draft.setNeighborthId("101");
		openForm(R.id.main_weather);
		waitUntil("the restricted day", () -> draft.getTimeType() == 2);
		record(5000, 0);
		server.failNext("indent/consumerAdd", false);
		click(form, R.id.fill_xiadan_view);
		waitUntil("the refusal", () -> "server error".equals(lastToast()));
		submit();
		assertTrue(server.orders(phone).getJSONObject(0).getString("soundUrl").endsWith(".amr"));
	}
}
