/*
 * Tests leaving praise or an improvement on a finished order. washed logs in a new phone, books an
 * order, has the server start and finish it, and opens its detail by id. The tests then open the
 * opinion screen from the praise or improvement button, tick idea types, type text and submit.
 * They check the toasts and that the screen finishes, and that on reopening the saved answer is
 * shown locked.
 */
package cn.daltetia.user.indent;

import static cn.daltetia.user.TestSupport.click;
import static cn.daltetia.user.TestSupport.lastToast;
import static cn.daltetia.user.TestSupport.login;
import static cn.daltetia.user.TestSupport.newPhone;
import static cn.daltetia.user.TestSupport.type;
import static cn.daltetia.user.TestSupport.waitUntil;
import static cn.daltetia.user.indent.IndentTest.book;
import static cn.daltetia.user.indent.IndentTest.follow;
import static cn.daltetia.user.indent.IndentTest.open;
import static cn.daltetia.user.indent.IndentTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.daltetia.user.TestSupport;
import stubserver.StubServer;

import com.garlero.xchell.user.R;

/** The feedback job: praise or an improvement for a washed order, kept by the server and shown locked. */
@RunWith(RobolectricTestRunner.class)
public class OpinionTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.start();
	}

	@Test
	public void praiseIsSentAndShownLockedOnReopening() {
		YYCIndentDetailActivity detail = washed(13);
		click(detail, R.id.indent_detail_biaoyang);
		Intent praise = shadowOf(detail).getNextStartedActivity();
		// The praise intent is kept so the same screen can be opened a second time.
		YYCIndentOpinionActivity opinion = open(praise, YYCIndentOpinionActivity.class);
		ListView ideas = ideas(opinion);
		// Ticks idea types 0 and 2 and leaves 1 unticked for the checks below.
		tick(ideas, 0);
		tick(ideas, 2);
		type(opinion, R.id.indent_improve_text, "车很干净");
		click(opinion, R.id.indent_improve_sure);
		waitUntil("the praise", opinion::isFinishing);
		assertEquals("提交成功", lastToast());

		YYCIndentOpinionActivity again = open(praise, YYCIndentOpinionActivity.class);
		ListView saved = ideas(again);
		// A hidden submit button means the saved opinion has loaded and the screen is read-only.
		waitUntil("the saved praise", () -> again.findViewById(R.id.indent_improve_sure).getVisibility() == View.INVISIBLE);
		// The list is disabled, so the saved ticks can't be changed.
		assertFalse(saved.isEnabled());
		assertEquals("车很干净", IndentTest.text(again, R.id.indent_improve_text));
		// focus marks a ticked type and norml an unticked one.
		assertEquals(R.drawable.ic_car_ofen_focus, check(saved, 0));
		assertEquals(R.drawable.ic_car_ofen_norml, check(saved, 1));
		assertEquals(R.drawable.ic_car_ofen_focus, check(saved, 2));
	}

	@Test
	public void anEmptyImprovementGetsItsToastAndATypedOneIsSent() {
		YYCIndentDetailActivity detail = washed(14);
		click(detail, R.id.indent_detail_gaijing);
		YYCIndentOpinionActivity opinion = follow(detail, YYCIndentOpinionActivity.class);
		// Waits for the idea types so the empty submit is tested on a loaded screen.
		ideas(opinion);
		click(opinion, R.id.indent_improve_sure);
		// With nothing typed, submitting shows the prompt and the screen stays open.
		assertEquals(opinion.getString(R.string.indent_improve_commit_prompt), lastToast());
		assertFalse(opinion.isFinishing());

		type(opinion, R.id.indent_improve_text, "下次早点到");
		click(opinion, R.id.indent_improve_sure);
		waitUntil("the improvement", opinion::isFinishing);
		assertEquals("提交成功", lastToast());
	}

	/** A new user's order, washed by the worker, in its detail screen opened by the order's id. */
	private YYCIndentDetailActivity washed(int hour) {
		login(newPhone());
		// Each test books its own hour in neighbourhood 103.
		String id = order(book("103", hour)).getIndentId();
		server.workerStart(id, "王师傅", "13900000000");
		// Both worker steps happen on the server before the detail opens, so the detail starts out
		// washed.
		server.workerFinish(id);
		YYCIndentDetailActivity detail = Robolectric.buildActivity(YYCIndentDetailActivity.class,
				new Intent().putExtra("indent_id", id)).setup().get();
		// The second step marker appears once the detail has loaded the finished order.
		waitUntil("the washed order", () -> detail.findViewById(R.id.indent_detail_step_num_layout2).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static ListView ideas(YYCIndentOpinionActivity opinion) {
		ListView ideas = (ListView) opinion.findViewById(R.id.indent_improve_listview);
		// Four idea types come from the server.
		waitUntil("the idea types", () -> ideas.getAdapter() != null && ideas.getAdapter().getCount() == 4);
		return ideas;
	}

	private static void tick(ListView ideas, int position) {
		// Clicks a freshly built view for that position, as a tap on that row would.
		ideas.performItemClick(ideas.getAdapter().getView(position, null, ideas), position, 0);
	}

	private static int check(ListView ideas, int position) {
		View row = ideas.getAdapter().getView(position, null, ideas);
		// Reads which drawable resource the tick mark's background was made from.
		return shadowOf(row.findViewById(R.id.indent_improve_item_check).getBackground()).getCreatedFromResId();
	}

	@Test
	public void whenTheIdeaTypesFailToLoadATypedImprovementIsStillSent() {
		YYCIndentDetailActivity detail = washed(15);
		// Makes the idea-type request that the opinion screen sends on opening fail.
		server.failNext("dict/indentIdeaTypeList", true);
		click(detail, R.id.indent_detail_gaijing);
		YYCIndentOpinionActivity opinion = follow(detail, YYCIndentOpinionActivity.class);
		// The failure shows as a toast, and the screen still accepts a typed improvement.
		waitUntil("the failure's toast", () -> "获取数据出错".equals(lastToast()));
		type(opinion, R.id.indent_improve_text, "下次早点到");
		click(opinion, R.id.indent_improve_sure);
		waitUntil("the improvement", opinion::isFinishing);
		assertEquals("提交成功", lastToast());
	}
}
