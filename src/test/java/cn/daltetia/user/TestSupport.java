/*
 * Helpers shared by the Robolectric tests. start and server create one StubServer the first time
 * they are called, publish its port through the yyc.server system property and return the same
 * instance after that. waitUntil pumps the paused main looper so the server's replies are
 * delivered. click and type act on views and then idle the looper. login drives the login screen
 * from start to finish, using the verify code the server recorded.
 */
package cn.daltetia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.login.YYCLoginActivity;
import cn.daltetia.user.utils.PrefHelper;
import stubserver.StubServer;

import com.garlero.xchell.user.R;

/**
 * Shared by the tests: one server stand-in on a free loopback port for the whole test JVM (the app's
 * addresses are read once, so every test talks to the same one), waiting for answers, and logging in
 * through the login screen.
 */
public final class TestSupport {
	/**
	 * Created lazily and kept for the life of the JVM; nothing here stops it.
	 */
	private static StubServer server;

	private TestSupport() {
	}

	/**
	 * Called before each test: the server, and frames only when the clock moves, so that the home
	 * screen's endless car animation doesn't keep the main looper busy forever.
	 */
	public static StubServer start() {
		// While paused, the choreographer delivers frames only when the looper's clock is
		// advanced, which waitUntil does in 20 ms steps.
		ShadowChoreographer.setPaused(true);
		return server();
	}

	public static synchronized StubServer server() {
		if (server == null) {
			try {
				// Port 0 asks for any free port; the port chosen is read back with getPort below.
				server = StubServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			// Set only once, after the server exists, so every later test gets the same address.
			System.setProperty("yyc.server", "http://127.0.0.1:" + server.getPort() + "/");
		}
		return server;
	}

	/** A fresh phone number for each test, so tests share the server without meeting. */
	private static int phoneSeq = 1000;

	public static synchronized String newPhone() {
		// The increment is inside a synchronized method, so two callers never get the same number;
		// the first call returns 13800001000.
		return "1380000" + (phoneSeq++);
	}

	/** Runs the main looper until the condition holds; answers of the server arrive on it. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The 15-second limit counts real time, not the looper's clock.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Advancing 20 ms runs the due tasks and frames, and then the condition is checked.
			// The real sleep that follows gives the server's threads time to post replies.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static String lastToast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		// Null when no toast has been shown yet.
		return text == null ? null : text.toString();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Idling runs whatever the click posted to the main looper before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Logs in as the phone through the login screen (login_type 6 only closes the screen): asks for
	 * a code, reads it where the stand-in "sent" it, and confirms. Returns the session stored.
	 */
	public static String login(String phone) {
		Intent intent = new Intent(YYCUserApplication.getInstance(), YYCLoginActivity.class);
		intent.putExtra("login_type", 6);
		ActivityController<YYCLoginActivity> controller = Robolectric.buildActivity(
				YYCLoginActivity.class, intent).setup();
		final YYCLoginActivity activity = controller.get();
		type(activity, R.id.login_phone, phone);
		click(activity, R.id.login_get_passward);
		// The code is looked up by phone number, which is why each test logs in with its own
		// number.
		waitUntil("the verify code", () -> server.lastCode(phone) != null);
		type(activity, R.id.login_passward, server.lastCode(phone));
		click(activity, R.id.login_sure_layout);
		// Finishing is the sign that the login succeeded; the stored phone is checked before the
		// stored session is returned.
		waitUntil("the login", activity::isFinishing);
		assertEquals(phone, PrefHelper.getUserPhone(activity));
		return PrefHelper.getUserSession(activity);
	}
}
