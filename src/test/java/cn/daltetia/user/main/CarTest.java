/*
 * Tests the car screens against a StubServer. A plate is typed on the popup keypad, whose first
 * tap picks a province and switches the grid to letters and digits. A brand is chosen from
 * lettered groups with a side bar, then a model, then a colour, each on its own screen that hands
 * its choice back through the app-wide CarInfoDomain draft and is read again when the car screen
 * resumes. Saved cars are added, made default and deleted through confirm dialogs, then handed to
 * the order draft. The shared helpers tap, answer and fromOwnTab are also used by AddressTest.
 */
package cn.daltetia.user.main;

import static cn.daltetia.user.TestSupport.click;
import static cn.daltetia.user.TestSupport.lastToast;
import static cn.daltetia.user.TestSupport.login;
import static cn.daltetia.user.TestSupport.newPhone;
import static cn.daltetia.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import cn.daltetia.user.home.YYCHomeManager;
import stubserver.StubServer;

import com.garlero.xchell.user.R;

/** Cars: plate keypad, brand and model, colour; added, made default and deleted from the "me" tab, then picked for the order. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {
	private StubServer server;
	private YYCUserApplication app;

	@Before
	public void setUp() {
		server = TestSupport.start();
		app = YYCUserApplication.getInstance();
	}

	@Test
	public void aCarIsAddedMadeDefaultDeletedAndPickedForTheOrder() {
		final String phone = newPhone();
		login(phone);
		ActivityController<YYCCarInfoActivity> controller = Robolectric.buildActivity(YYCCarInfoActivity.class,
				fromOwnTab(R.id.home_own_car_info)).setup();
		YYCCarInfoActivity activity = controller.get();
		// Hebei key, A12345, an eighth key that is cut off, backspace, 6.
		assertEquals("冀A12346", keyPlate(activity, 4, 0, 4, 5, 10, 11, 16, 17, 41, 17));
		assertEquals("冀A12346", text(activity, R.id.car_number_text2));

		click(activity, R.id.car_brand_info);
		// follow checks the started intent's class before building the screen, so a wrong target
		// fails right here.
		final YYCCarBrandInfoActivity brands = follow(activity, YYCCarBrandInfoActivity.class);
		final ListView groups = (ListView) brands.findViewById(R.id.car_category_listview);
		waitUntil("the brands", () -> groups.getAdapter() != null && groups.getChildCount() > 0);
		// Only letters that have brands get a group, so five groups are listed.
		assertEquals(5, groups.getAdapter().getCount()); // A, B, D, F, X
		View sideBar = brands.findViewById(R.id.car_category_sidrbar);
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				5, sideBar.getHeight() * 3.5f / 27, 0)); // D
		TextView letter = (TextView) brands.findViewById(R.id.car_category_dialog);
		assertEquals("D", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// The touch lands on "D", which shows the big letter and scrolls to group 2. D is third
		// among A, B, D, F, X.
		assertEquals(2, groups.getSelectedItemPosition());
		// Each group row holds a grid of brands; cell 1 in group 1, the B group, is 本田.
		GridView b = (GridView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.car_model_item_gridview);
		b.getAdapter().getView(1, null, b).performClick(); // 本田
		// Choosing a brand closes the brand screen and starts the model screen, which follow picks
		// up next.
		waitUntil("the brand screen closed", brands::isFinishing);
		final YYCCarModleAllActivity models = follow(brands, YYCCarModleAllActivity.class);
		final ListView list = (ListView) models.findViewById(R.id.car_modle_all_listview);
		waitUntil("the models", () -> list.getAdapter() != null);
		tap(list, 1); // 思域
		assertTrue(models.isFinishing());
		// The model id is written to the draft when the model is tapped, before the car screen
		// sees it.
		assertEquals("302", app.getmCarInfoDomain().getCarModelId());

		// Colour position 1 gives 白色, and position 0, used for the second car, gives 黑色.
		pickColour(controller, 1);
		assertEquals("本田 思域", text(activity, R.id.car_brand_text2));
		assertEquals("白色", text(activity, R.id.car_color_text2));
		click(activity, R.id.car_sure);
		// The positive answer saves the car as default; the negative answer used for the second
		// car does not.
		answer(AlertDialog.BUTTON_POSITIVE);
		final ListView saved = (ListView) activity.findViewById(R.id.car_ofen_listview);
		waitUntil("consumer/carAdd and the list", () -> saved.getAdapter() != null && saved.getAdapter().getCount() == 1);
		assertEquals("302", cars(phone).getJSONObject(0).getString("carModelId"));

		// A second car, not the default: the brand is kept from the first.
		keyPlate(activity, 0, 0, 4, 5, 10, 11, 16);
		pickColour(controller, 0);
		click(activity, R.id.car_sure);
		answer(AlertDialog.BUTTON_NEGATIVE);
		waitUntil("the two cars", () -> saved.getAdapter().getCount() == 2);
		assertEquals("京A12345", cars(phone).getJSONObject(1).getString("carNum"));

		// Confirming on the second row makes 京A12345 the default, both in the app's consumer and
		// at index 0 on the server.
		tap(saved, 1);
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil("consumer/setDefaultCar", () -> "京A12345".equals(app.getmConsumerDomain().getCarList().get(0).getCarNum()));
		assertEquals("京A12345", cars(phone).getJSONObject(0).getString("carNum"));
		// The long press on row 1 deletes the older car, which has moved there, so 京A12345
		// remains.
		saved.getOnItemLongClickListener().onItemLongClick(saved, null, 1, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil("consumer/carDelete", () -> saved.getAdapter().getCount() == 1);
		assertEquals(1, cars(phone).size());
		// Back hands the first remaining car, with its colour, to the order draft.
		click(activity, R.id.actionbar_back);
		CarInfoDomain draft = app.getmCarInfoDomain();
		assertEquals("京A12345", draft.getCarNum());
		assertEquals("黑色", draft.getCarColor());

		// Picking it for the order over a draft that holds another car's model.
		draft.setCarModelId("501");
		YYCCarInfoActivity pick = Robolectric.buildActivity(YYCCarInfoActivity.class,
				new Intent().putExtra("car_type", 0)).setup().get();
		tap((ListView) pick.findViewById(R.id.car_ofen_listview), 0);
		assertTrue(pick.isFinishing());
		assertEquals("京A12345", draft.getCarNum());
		assertEquals("本田 思域", draft.getCarBrank());
		assertEquals("302", draft.getCarModelId());
	}

	@Test
	public void aPlateOfFewerThanSevenCharactersIsRefused() {
		YYCCarInfoActivity activity = Robolectric.buildActivity(YYCCarInfoActivity.class,
				new Intent().putExtra("car_type", 1)).setup().get();
		// Six characters: the popup stays open with a toast, and the screen keeps its placeholder
		// text instead of the short plate.
		keyPlate(activity, 0, 0, 4, 5, 10, 11);
		assertEquals(activity.getString(R.string.car_number_error), lastToast());
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(activity.getString(R.string.car_number2), text(activity, R.id.car_number_text2));
		// Keys other than Back are left to the system.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/** What a row of the "me" tab starts, once the tab's silent login is in. */
	static Intent fromOwnTab(int row) {
		final YYCUserApplication app = YYCUserApplication.getInstance();
		// The consumer is cleared so the wait below can only end when the "me" tab's own silent
		// login has set it again.
		app.setmConsumerDomain(null);
		YYCHomeManager home = Robolectric.buildActivity(YYCHomeManager.class).setup().get();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.home_manager_pager);
		// The pager is filled asynchronously; its four tabs must exist before the tab button is
		// clicked.
		waitUntil("the tabs", () -> pager.getChildCount() == 4);
		click(home, R.id.home_manager_own);
		waitUntil("the tab's silent login", () -> app.getmConsumerDomain() != null);
		click(home, row);
		return shadowOf(home).getNextStartedActivity();
	}

	/** Opens the plate popup, taps the keys, confirms, and returns what the popup held. */
	private String keyPlate(Activity activity, int... keys) {
		click(activity, R.id.car_number_info);
		// The keypad popup belongs to the application, so it is found as the latest popup window
		// there.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.car_pop_gridview);
		for (int key : keys) {
			tap(grid, key);
		}
		// The text is read before confirming, because confirming may close the popup.
		String plate = ((TextView) pop.getContentView().findViewById(R.id.car_pop_text_view)).getText().toString();
		pop.getContentView().findViewById(R.id.car_pop_sure).performClick();
		return plate;
	}

	private void pickColour(ActivityController<YYCCarInfoActivity> controller, int position) {
		click(controller.get(), R.id.car_color_info);
		YYCCarColorInfoActivity colours = follow(controller.get(), YYCCarColorInfoActivity.class);
		tap((GridView) colours.findViewById(R.id.car_color_gridview), position);
		assertTrue(colours.isFinishing());
		// The colour screen writes its choice to the draft, which the car screen only shows after
		// pause and resume.
		controller.pause().resume();
	}

	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps a row or cell; then a frame, as the app's handler messages wait behind the layout pass. */
	static void tap(AdapterView<?> view, int position) {
		// The row's view is built fresh from the adapter, so the tap needs neither layout nor
		// scrolling.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the dialog's click work queued on the main looper before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private JSONArray cars(String phone) {
		return server.consumer(phone).getJSONArray("carList");
	}

	@Test
	public void recycledColourAndPlateCellsShowWhatTheirNewEntryNeeds() {
		YYCCarColorInfoActivity colours = Robolectric.buildActivity(YYCCarColorInfoActivity.class).setup().get();
		GridView grid = (GridView) colours.findViewById(R.id.car_color_gridview);
		View cell = grid.getAdapter().getView(11, null, grid); // other colours: a picture
		// Cell 11's view, built for a picture entry, is reused for entry 0. The adapter must
		// switch it back to the colour background and hide the picture.
		grid.getAdapter().getView(0, cell, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.car_color_item_bg).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.car_color_image_bg).getVisibility());

		YYCCarInfoActivity activity = Robolectric.buildActivity(YYCCarInfoActivity.class,
				new Intent().putExtra("car_type", 1)).setup().get();
		click(activity, R.id.car_number_info);
		grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.car_pop_gridview);
		// The first tap picks the province, after which the grid holds letters and digits.
		tap(grid, 0); // the letters and digits follow
		View key = grid.getAdapter().getView(41, null, grid); // backspace
		// The backspace cell reused for the letter A must show the character and hide the delete
		// icon again.
		grid.getAdapter().getView(0, key, grid); // A
		assertEquals(View.VISIBLE, key.findViewById(R.id.car_pop_grid_num).getVisibility());
		assertEquals(View.GONE, key.findViewById(R.id.car_pop_grid_delete2).getVisibility());
		key = grid.getAdapter().getView(4, null, grid); // 1, on the digit background
		grid.getAdapter().getView(0, key, grid);
		// A digit key reused for a letter must get a plain colour background set anew, not keep
		// the one from its previous entry.
		assertTrue(key.getBackground() instanceof ColorDrawable);
	}

	@Test
	public void aRefusedAddOrDeleteTakesItsDialogAwayAndTheScreenWorksWithoutAConsumer() {
		final String phone = newPhone();
		login(phone);
		// The consumer is cleared so the screen has to work without it in memory.
		app.setmConsumerDomain(null);
		ActivityController<YYCCarInfoActivity> controller = Robolectric.buildActivity(YYCCarInfoActivity.class,
				new Intent().putExtra("car_type", 1)).setup();
		YYCCarInfoActivity activity = controller.get();
		keyPlate(activity, 0, 0, 4, 5, 10, 11, 16);
		click(activity, R.id.car_brand_info);
		// The brand and colour screens are never built; their choices go straight into the draft,
		// and resuming shows them.
		click(activity, R.id.car_color_info);
		app.getmCarInfoDomain().setCarBrank("本田 思域");
		app.getmCarInfoDomain().setCarColor("白色");
		controller.pause().resume();
		// false makes the server refuse the add with its message, and the app toasts "server
		// error" and dismisses its loading dialog.
		server.failNext("consumer/carAdd", false);
		click(activity, R.id.car_sure);
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil("consumer/carAdd refused", () -> "server error".equals(lastToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The same car is saved again, and this time it gets through.
		click(activity, R.id.car_sure);
		answer(AlertDialog.BUTTON_POSITIVE);
		final ListView saved = (ListView) activity.findViewById(R.id.car_ofen_listview);
		waitUntil("consumer/carAdd and the list", () -> saved.getAdapter() != null && saved.getAdapter().getCount() == 1);
		tap(saved, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		// With no consumer to watch, the dismissed loading dialog is the sign that setDefaultCar
		// has answered.
		waitUntil("consumer/setDefaultCar", () -> !ShadowDialog.getLatestDialog().isShowing());
		server.failNext("consumer/carDelete", false);
		saved.getOnItemLongClickListener().onItemLongClick(saved, null, 0, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil("consumer/carDelete refused", () -> "server error".equals(lastToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Opened again with the saved car and left at once, it hands that car to the order.
		login(phone);
		app.getmCarInfoDomain().setCarNum("");
		click(Robolectric.buildActivity(YYCCarInfoActivity.class, new Intent().putExtra("car_type", 1)).setup().get(), R.id.actionbar_back);
		assertEquals("京A12345", app.getmCarInfoDomain().getCarNum());
	}
}
